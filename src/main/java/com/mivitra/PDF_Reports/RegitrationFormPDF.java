package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds one PDF in which each requested student ID gets its own registration form page, filled
 * from the student details table and the academy settings in shared preferences.
 */
public class RegitrationFormPDF {

	public SharedPreferences prefs;

	/**
	 * These fields are reassigned for every cursor row, so after createReport they hold the values
	 * of the last row written.
	 */
	public String studentName, batchName, mobile,
			schoolCollege, classSubject, guardianName;


	public double totalFees = 0.0, paidAmount = 0.0, dueAmount = 0.0;

	// Class Constructor Object
	public Context context;

	/**
	 * Fonts are static and shared by every instance, so changing one changes every form.
	 */
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,
			Font.BOLD);
	private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 18);
	private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 18);
	private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 14);
	private static Font smallBold_bold = new Font(Font.FontFamily.TIMES_ROMAN, 14,
			Font.BOLD);
	private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 5);

	private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7,
			Font.BOLD);
	private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);

	public RegitrationFormPDF(Context context) {
		this.context = context;
		// The academy name, address, mail and mobile printed in each header are read from this
		// preferences file. A missing key prints as empty text.
		prefs = context.getSharedPreferences("TuitionClassManagementSystem",
				Context.MODE_PRIVATE);
	}

	// Creates one registration form page per student ID
	public File createReport(ArrayList<String> studentIdList)
			throws DocumentException, FileNotFoundException {
		// create a File object for the parent directory
		File tcms_directory = new File(GetPath.MainDir(context) + "/TCMS");
		// mkdir creates a single level, so each parent must be made before its child. A failed
		// mkdir is not checked here; it shows up as FileNotFoundException when the stream is
		// opened.
		tcms_directory.mkdir();
		File reportDirectory = new File(GetPath.MainDir(context) + "/TCMS/Reports");
		reportDirectory.mkdir();
		File earningReport_reportDirectory = new File(GetPath.MainDir(context)
				+ "/TCMS/Reports/Earning Reports");
		earningReport_reportDirectory.mkdir();

		// create a File object for the output file
		File ReportName = new File(earningReport_reportDirectory, "RegistrationForm.pdf");

		// The file name is fixed, so each run truncates and replaces the previous
		// RegistrationForm.pdf.
		FileOutputStream fos = new FileOutputStream(ReportName);

		// Step 1---------------CREATING A DOCUMENT-----------------
		Document document = new Document();

		// Step 2--------------OBTAINING AN INSTANCE OF WRITER--------------
		PdfWriter writer = PdfWriter.getInstance(document, fos);

		// now that the writer has a reference to the Document
		// it can "listen" to the Document
		writer.setPageEvent(new RedBorder()); //This is for border Around Each and Every Page

		// Step 3-----------------OPENING THE DOCUMENT---------------------
		document.open();

		// Default logo, used when no academy image exists
		URL logo = getClass().getResource("/res/drawable/logo.png");

		// create a File object for the academy image directory
		File academyDirectory = new File(GetPath.MainDir(context)
				+ "/TCMS/Academy");

		// create a File object for the academy image
		File academyImageFile = new File(academyDirectory, "academy.jpg");

		//----------------Crating Objects-------------
		StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);

		//---------------Opening Database-----------------
		studentDetailsDbAdapter.open();



		// Each ID is looked up separately and followed by newPage, which keeps every form on its
		// own page. An ID with no matching row adds nothing, and iText ignores newPage on an empty
		// page, so no blank page results.
		for (int i = 0; i < studentIdList.size(); i++) {

			Cursor student_cursor = studentDetailsDbAdapter
					.showStudentDetails(studentIdList.get(i));

			// If one ID returned several rows, their forms would follow each other without a page
			// break between them.
			while (student_cursor.moveToNext()) {

				//--------------Assigning Values from Cursor-----------
				studentName = student_cursor.getString(student_cursor
						.getColumnIndex("student_name"));

				guardianName = student_cursor
						.getString(student_cursor
								.getColumnIndex("student_guardian_name"));

				batchName = student_cursor.getString(student_cursor
						.getColumnIndex("student_batch_name"));

				mobile = student_cursor.getString(student_cursor
						.getColumnIndex("student_mobile"));
				schoolCollege = student_cursor.getString(student_cursor
						.getColumnIndex("student_school_college"));
				classSubject = student_cursor.getString(student_cursor
						.getColumnIndex("student_class_subject"));


				// Images are placed at absolute coordinates on the default A4 page (595 x 842
				// points). They take no space in the flow and overlap whatever the tables put
				// there. The picture in TCMS/Academy/academy.jpg is preferred; the bundled logo is
				// used when that file is absent or unreadable.
				Image img = null;
				if (academyImageFile.exists()) {
					try {
						img = Image.getInstance(academyImageFile.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// An unreadable academy.jpg falls back to the bundled logo; with neither, no logo is drawn.
				if (img != null) {
					// 70 x 70 at (35, 720) reaches up to y = 790, below y = 806, where content
					// starts under the default 36-point top margin.
					img.scaleAbsolute(70f, 70f);
					img.setAbsolutePosition(35f, 720f);
					document.add(img);
				} else if (logo != null) {
					// Add logo
					try {
						img = Image.getInstance(logo);
						// The logo is larger, 100 x 100 at (35, 705), and reaches y = 805. It stays
						// under the top margin, in the same band as the student photo.
						img.scaleAbsolute(100f, 100f);
						img.setAbsolutePosition(35f, 705f);
						document.add(img);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				PdfPTable academy_details_table = new PdfPTable(3);
				// Relative widths 0.4 : 2 : 0.6 of the 523-point content width give about 70
				// points on the left, 349 in the middle and 105 on the right. The empty side cells
				// leave room for the logo on the left (x 35 to 135 at most) and the student photo
				// on the right (x 460 to 550).
				academy_details_table.setWidths(new float[] { 0.4f, 2, 0.6f });
				academy_details_table.setWidthPercentage(100);

				// Empty side cell for academy details
				PdfPCell empty_table_cell;
				empty_table_cell = new PdfPCell(new Phrase("", catFont));
				empty_table_cell
						.setHorizontalAlignment(Element.ALIGN_CENTER);
				empty_table_cell.setBorder(PdfPCell.NO_BORDER);

				// Cell for academy name
				PdfPCell academy_details_cell;
				academy_details_cell = new PdfPCell(new Phrase(
						prefs.getString("user_academy_name", ""), catFont));
				academy_details_cell
						.setHorizontalAlignment(Element.ALIGN_CENTER);
				academy_details_cell.setBorder(PdfPCell.NO_BORDER);

				// Every row needs exactly three cells, because iText does not render an incomplete
				// row. For that reason each middle cell is bracketed by the same empty cell.
				academy_details_table.addCell(empty_table_cell); // Empty Cell

				academy_details_table.addCell(academy_details_cell); // Academy Name
				academy_details_table.addCell(empty_table_cell); // Empty Cell

				// Cell for address and email
				PdfPCell contact_details_cell;
				// This cell uses the default font rather than catFont, so address and mail print
				// smaller than the academy name.
				contact_details_cell = new PdfPCell(new Phrase("Address : "
						+ prefs.getString("user_academy_address", "")
						+ "\nEmail : " + prefs.getString("use_mail", "")));
				contact_details_cell
						.setHorizontalAlignment(Element.ALIGN_CENTER);
				contact_details_cell.setBorder(PdfPCell.NO_BORDER);

				academy_details_table.addCell(empty_table_cell); // Empty Cell

				academy_details_table.addCell(contact_details_cell); // Address and Email
				academy_details_table.addCell(empty_table_cell); // Empty Cell

				// Cell for contact number
				PdfPCell mobile_details_cell;
				mobile_details_cell = new PdfPCell(new Phrase("Contact Number : "
						+ prefs.getString("user_mobile", "")));
				mobile_details_cell
						.setHorizontalAlignment(Element.ALIGN_CENTER);
				mobile_details_cell.setBorder(PdfPCell.NO_BORDER);

				academy_details_table.addCell(empty_table_cell); // Empty Cell

				academy_details_table.addCell(mobile_details_cell); // Contact Number
				academy_details_table.addCell(empty_table_cell); // Empty Cell

				// Add Details to Table
				document.add(academy_details_table);

				// Header for Document
				Paragraph paragraph = new Paragraph(new Paragraph(
						"Registration Form", subFont));
				paragraph.setAlignment(Element.ALIGN_CENTER);
				document.add(paragraph);

				// A blank line in the 7-point font, used as a small vertical gap. The same
				// paragraph is added again before the signature line.
				Paragraph paragraph_academy = new Paragraph(new Paragraph(
						"  ", tableFontCell));
				paragraph_academy.setAlignment(Element.ALIGN_CENTER);
				document.add(paragraph_academy);

				// Cell for title of form details table
				PdfPCell title_table_cell;
				title_table_cell = new PdfPCell(new Phrase("Form Details",
						smallBold));
				// A light grey band (RGB 226, 226, 226) marks the start of the details section.
				title_table_cell.setBackgroundColor(new BaseColor(226, 226, 226)); //Set Table title Color
				title_table_cell.setBorder(PdfPCell.NO_BORDER);

				PdfPTable title_table = new PdfPTable(1);
				title_table.setWidthPercentage(100);
				title_table.addCell(title_table_cell);
				document.add(title_table);

				// Create a Table
				PdfPTable table = new PdfPTable(2);
				// Two columns, label and value, with the label taking one third of the width (0.5
				// of 1.5).
				table.setWidths(new float[] { 0.5f, 1.0f });
				table.setWidthPercentage(100);

				// create a File object for the student pictures directory
				File studentImagereportDirectory = new File(GetPath.MainDir(context)
						+ "/TCMS/Students Pics");

				// create a File object for the student picture
				File studentImage_outputFile = new File(studentImagereportDirectory,
						studentIdList.get(i) + ".jpg");

				// Spacer cell spanning both columns
				PdfPCell cell_empty = new PdfPCell(new Phrase(
						"  ", smallFont));
				// Spanning both columns makes each spacer a full row. Labels and values must
				// always be added in pairs, or every later label lands in the value column.
				cell_empty.setColspan(2);
				cell_empty.setBorder(PdfPCell.NO_BORDER);
				cell_empty.setHorizontalAlignment(Element.ALIGN_CENTER);

				// Registration Date/Time header
				PdfPCell cell_reg_datetime_header = new PdfPCell(new Phrase(
						"Registration Date/Time", smallBold_bold));
				cell_reg_datetime_header.setBorder(PdfPCell.NO_BORDER);
				cell_reg_datetime_header.setPadding(2f);

				table.addCell(cell_reg_datetime_header);

				// Registration Date/Time value
				PdfPCell cell_reg_datetime = new PdfPCell(new Phrase(MyFunctions.formatDateTimeApp(student_cursor.getString(student_cursor
						.getColumnIndex("student_added_datetime")), context),
						smallBold_2));
				// Only the bottom edge is drawn, so each value sits on an underline like a
				// filled-in form blank.
				cell_reg_datetime.setBorder(Rectangle.BOTTOM);
				cell_reg_datetime.setPadding(2f);

				table.addCell(cell_reg_datetime); // Registration Date

				// Spacer row
				table.addCell(cell_empty);

				// Registration No. header
				PdfPCell cell_id_header = new PdfPCell(new Phrase(
						"Registration No.", smallBold_bold));
				cell_id_header.setBorder(PdfPCell.NO_BORDER);

				table.addCell(cell_id_header);

				// Registration No. value
				PdfPCell cell_id_details = new PdfPCell(new Phrase(
						studentIdList.get(i), smallBold_2));
				cell_id_details.setBorder(Rectangle.BOTTOM);

				table.addCell(cell_id_details); // Student ID

				//Check for student image and add student image
				if (studentImage_outputFile.exists()) {
					// The photo is looked up as TCMS/Students Pics/<student ID>.jpg. When that
					// file is absent, the right side of the header stays empty.
					Image studentImg = null;
					try {
						studentImg = Image
								.getInstance(studentImage_outputFile.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}

					studentImg.scaleAbsolute(90f, 100f); //Set width and height scale

					// 90 x 100 at (460, 705) covers x 460 to 550 and y 705 to 805, inside the
					// 105-point right column of the header table.
					studentImg.setAbsolutePosition(460f, 705f); //Set Position in page

					// A 1-point blue box frames the photo.
					studentImg.setBorder(Image.BOX);
					studentImg.setBorderColor(BaseColor.BLUE);
					studentImg.setBorderWidth(1f);

					document.add(studentImg);

				}
				// Spacer row
				table.addCell(cell_empty);

				// Cell for table Cell Roll No. Header
				PdfPCell cell_roll_no_header = new PdfPCell(new Phrase(
						"Roll Number", smallBold_bold));
				cell_roll_no_header.setBorder(PdfPCell.NO_BORDER);
				cell_roll_no_header.setPadding(2f);

				table.addCell(cell_roll_no_header);

				// Cell for table Roll No. Details
				PdfPCell cell_roll_no_details = new PdfPCell(new Phrase(student_cursor.getString(student_cursor.getColumnIndex("student_roll_number")),
						smallBold_2));
				cell_roll_no_details.setBorder(Rectangle.BOTTOM);
				cell_roll_no_details.setPadding(2f);


				table.addCell(cell_roll_no_details); // Student Roll
														// Number

				// Spacer row
				table.addCell(cell_empty);

				// Student Name header
				PdfPCell cell_name_header = new PdfPCell(new Phrase(
						"Student Name", smallBold_bold));
				cell_name_header.setBorder(PdfPCell.NO_BORDER);
				cell_name_header.setPadding(2f);

				table.addCell(cell_name_header);

				// Student Name value
				PdfPCell cell_name_details = new PdfPCell(new Phrase(
						studentName, smallBold_2));
				cell_name_details.setBorder(Rectangle.BOTTOM);
				cell_name_details.setPadding(2f);

				table.addCell(cell_name_details); // Student Name

				// Spacer row
				table.addCell(cell_empty);

				// Parent's Name header
				PdfPCell cell_parentname_header = new PdfPCell(new Phrase(
						"Parent's Name", smallBold_bold));
				cell_parentname_header.setBorder(PdfPCell.NO_BORDER);
				cell_parentname_header.setPadding(2f);

				table.addCell(cell_parentname_header);

				// Parent's Name value
				PdfPCell cell_parentname_details = new PdfPCell(new Phrase(
						guardianName, smallBold_2));
				cell_parentname_details.setBorder(Rectangle.BOTTOM);
				cell_parentname_details.setPadding(2f);

				table.addCell(cell_parentname_details); // Parent Name

				// Spacer row
				table.addCell(cell_empty);

				// Address header
				PdfPCell cell_address_header = new PdfPCell(new Phrase(
						"Address", smallBold_bold));
				cell_address_header.setBorder(PdfPCell.NO_BORDER);
				cell_address_header.setPadding(2f);

				table.addCell(cell_address_header);

				// Address value
				PdfPCell cell_address_details = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_address")), smallBold_2));
				cell_address_details.setBorder(Rectangle.BOTTOM);
				cell_address_details.setPadding(2f);

				table.addCell(cell_address_details); // Address

				// Spacer row
				table.addCell(cell_empty);

				// DOB header
				PdfPCell cell_dob_header = new PdfPCell(new Phrase(
						"DOB", smallBold_bold));
				cell_dob_header.setBorder(PdfPCell.NO_BORDER);
				cell_dob_header.setPadding(2f);

				table.addCell(cell_dob_header);

				// DOB value
				PdfPCell cell_dob_details = new PdfPCell(new Phrase(
						MyFunctions.formatDateApp(student_cursor.getString(student_cursor
								.getColumnIndex("student_dob")), context), smallBold_2));
				cell_dob_details.setBorder(Rectangle.BOTTOM);
				cell_dob_details.setPadding(2f);

				table.addCell(cell_dob_details); // Date Of Birth

				// Spacer row
				table.addCell(cell_empty);

				// Gender header
				PdfPCell cell_gender_header = new PdfPCell(new Phrase(
						"Gender", smallBold_bold));
				cell_gender_header.setBorder(PdfPCell.NO_BORDER);
				cell_gender_header.setPadding(2f);

				table.addCell(cell_gender_header);

				// Cell for table Gender Details
				PdfPCell cell_gender_details = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_gender")), smallBold_2));
				cell_gender_details.setBorder(Rectangle.BOTTOM);
				cell_gender_details.setPadding(2f);

				table.addCell(cell_gender_details); // Gender Name

				// Spacer row
				table.addCell(cell_empty);

				// Primary mobile header
				PdfPCell cell_mobile_header = new PdfPCell(new Phrase(
						"Mobile No.(Primary)", smallBold_bold));
				cell_mobile_header.setBorder(PdfPCell.NO_BORDER);

				table.addCell(cell_mobile_header);

				// Primary mobile value
				PdfPCell cell_mobile_details = new PdfPCell(new Phrase(
						mobile, smallBold_2));
				cell_mobile_details.setBorder(Rectangle.BOTTOM);
				cell_mobile_details.setPadding(2f);

				table.addCell(cell_mobile_details); // Student Mobile Number

				// Spacer row
				table.addCell(cell_empty);

				// Emergency mobile header
				PdfPCell cell_mobile_header_2 = new PdfPCell(new Phrase(
						"Mobile No.(Emergency)", smallBold_bold));
				cell_mobile_header_2.setBorder(PdfPCell.NO_BORDER);

				table.addCell(cell_mobile_header_2);

				// Emergency mobile value
				PdfPCell cell_mobile_details_2 = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_mobile_2")), smallBold_2));
				cell_mobile_details_2.setBorder(Rectangle.BOTTOM);
				cell_mobile_details_2.setPadding(2f);

				table.addCell(cell_mobile_details_2); // Student Mobile 2
														// Number

				// Spacer row
				table.addCell(cell_empty);

				// Batch Name header
				PdfPCell cell_batchname_header = new PdfPCell(new Phrase(
						"Batch Name", smallBold_bold));
				cell_batchname_header.setBorder(PdfPCell.NO_BORDER);
				cell_batchname_header.setPadding(2f);

				table.addCell(cell_batchname_header);

				// Batch Name value
				PdfPCell cell_batchname_details = new PdfPCell(new Phrase(
						batchName, smallBold_2));
				cell_batchname_details.setBorder(Rectangle.BOTTOM);
				cell_batchname_details.setPadding(2f);

				table.addCell(cell_batchname_details); // Batch Name

				// Spacer row
				table.addCell(cell_empty);

				// Fees Type header
				PdfPCell cell_fees_type_header = new PdfPCell(new Phrase(
						"Fees Type", smallBold_bold));
				cell_fees_type_header.setBorder(PdfPCell.NO_BORDER);
				cell_fees_type_header.setPadding(2f);

				table.addCell(cell_fees_type_header);

				// Fees Type value
				PdfPCell cell_fees_type_details = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_fees_type")), smallBold_2));
				cell_fees_type_details.setBorder(Rectangle.BOTTOM);
				cell_fees_type_details.setPadding(2f);

				table.addCell(cell_fees_type_details); // Fees Type

				// Spacer row
				table.addCell(cell_empty);

				// Fees Amount header
				PdfPCell cell_fees_header = new PdfPCell(new Phrase(
						"Fees Amount", smallBold_bold));
				cell_fees_header.setBorder(PdfPCell.NO_BORDER);
				cell_fees_header.setPadding(2f);

				table.addCell(cell_fees_header);

				// Fees Amount value
				PdfPCell cell_fees_details = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_fees")), smallBold_2));
				cell_fees_details.setBorder(Rectangle.BOTTOM);
				cell_fees_details.setPadding(2f);

				table.addCell(cell_fees_details); // Fees Amount

				// Spacer row
				table.addCell(cell_empty);

				// Start Date header
				PdfPCell cell_start_date_header = new PdfPCell(new Phrase(
						"Start Date", smallBold_bold));
				cell_start_date_header.setBorder(PdfPCell.NO_BORDER);
				cell_start_date_header.setPadding(2f);

				table.addCell(cell_start_date_header);

				// Start Date value
				PdfPCell cell_start_date_details = new PdfPCell(new Phrase(
						MyFunctions.formatDateApp(student_cursor.getString(student_cursor
								.getColumnIndex("student_start_date")), context), smallBold_2));
				cell_start_date_details.setBorder(Rectangle.BOTTOM);
				cell_start_date_details.setPadding(2f);

				table.addCell(cell_start_date_details); // Start Date

				// Spacer row
				table.addCell(cell_empty);

				// End Date header
				PdfPCell cell_end_date_header = new PdfPCell(new Phrase(
						"End Date", smallBold_bold));
				cell_end_date_header.setBorder(PdfPCell.NO_BORDER);
				cell_end_date_header.setPadding(2f);

				table.addCell(cell_end_date_header);

				// End Date value
				PdfPCell cell_end_date_details = new PdfPCell(new Phrase(
						MyFunctions.formatDateApp(student_cursor.getString(student_cursor
								.getColumnIndex("student_end_date")), context), smallBold_2));
				cell_end_date_details.setBorder(Rectangle.BOTTOM);
				cell_end_date_details.setPadding(2f);

				table.addCell(cell_end_date_details); // End Date

				// Spacer row
				table.addCell(cell_empty);

				// Class/Subject header
				PdfPCell cell_classsubject_header = new PdfPCell(
						new Phrase("Class/Subject", smallBold_bold));
				cell_classsubject_header.setBorder(PdfPCell.NO_BORDER);

				table.addCell(cell_classsubject_header);

				// Class/Subject value
				PdfPCell cell_classsubject_details = new PdfPCell(new Phrase(
						classSubject, smallBold_2));
				cell_classsubject_details.setBorder(Rectangle.BOTTOM);
				cell_classsubject_details.setPadding(2f);

				table.addCell(cell_classsubject_details); // Class / Subject

				// Spacer row
				table.addCell(cell_empty);

				// School/College header
				PdfPCell cell_school_college_header = new PdfPCell(
						new Phrase("School/College", smallBold_bold));
				cell_school_college_header.setBorder(PdfPCell.NO_BORDER);

				table.addCell(cell_school_college_header);

				// School/College value
				PdfPCell cell_school_college_details = new PdfPCell(new Phrase(
						schoolCollege, smallBold_2));
				cell_school_college_details.setBorder(Rectangle.BOTTOM);
				cell_school_college_details.setPadding(2f);

				table.addCell(cell_school_college_details); // School /
															// College

				// Spacer row
				table.addCell(cell_empty);

				// Field 1 header
				PdfPCell cell_field1_header = new PdfPCell(new Phrase("Field 1",
						smallBold_bold));
				cell_field1_header.setBorder(PdfPCell.NO_BORDER);
				cell_field1_header.setPadding(2f);

				table.addCell(cell_field1_header);

				// Field 1 value
				PdfPCell cell_field1_details = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_field1")), smallBold_2));
				cell_field1_details.setBorder(Rectangle.BOTTOM);
				cell_field1_details.setPadding(2f);

				table.addCell(cell_field1_details); // Field 1

				// Spacer row
				table.addCell(cell_empty);

				// Field 2 header
				PdfPCell cell_field2_header = new PdfPCell(new Phrase("Field 2",
						smallBold_bold));
				cell_field2_header.setBorder(PdfPCell.NO_BORDER);
				cell_field2_header.setPadding(2f);

				table.addCell(cell_field2_header);

				// Field 2 value
				PdfPCell cell_field2_details = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_field2")), smallBold_2));
				cell_field2_details.setBorder(Rectangle.BOTTOM);
				cell_field2_details.setPadding(2f);

				table.addCell(cell_field2_details); // Field 2

				// Spacer row
				table.addCell(cell_empty);

				// Field 3 header
				PdfPCell cell_field3_header = new PdfPCell(new Phrase("Field 3",
						smallBold_bold));
				cell_field3_header.setBorder(PdfPCell.NO_BORDER);
				cell_field3_header.setPadding(2f);

				table.addCell(cell_field3_header);

				// Field 3 value
				PdfPCell cell_field3_details = new PdfPCell(new Phrase(
						student_cursor.getString(student_cursor
								.getColumnIndex("student_field3")), smallBold_2));
				cell_field3_details.setBorder(Rectangle.BOTTOM);
				cell_field3_details.setPadding(2f);

				table.addCell(cell_field3_details); // Field 3


				// Spacer row
				table.addCell(cell_empty);



				// Adding the table to the document
				document.add(table);

				document.add(new Paragraph(new Phrase("Declaration :", smallBold_bold)));

				document.add(new Paragraph(new Phrase("I/we clarify that the above information provided by me/us is correct", smallBold_2)));

				document.add(paragraph_academy);

				// The run of spaces pushes the signature blank toward the right edge. Its position
				// depends on the 14-point font.
				document.add(new Paragraph(new Phrase("Date................                                                                                 Applicant's Sign.................", smallBold_2)));

			}
			student_cursor.close();

			// This runs once per ID, after all rows of that ID, so the next student starts on a
			// fresh page.
			document.newPage();
		}

		// ----Closing the Database-------
		studentDetailsDbAdapter.close();




		// Closing the document
		document.close();

		// document.close() flushes the PDF and, by iText default, closes the stream, so the
		// returned file is complete.
		return ReportName;
	}

	/**
	 * A page event that draws two black frames on every page as the page ends.
	 */
	public class RedBorder extends PdfPageEventHelper {
		@Override
		public void onEndPage(PdfWriter writer, Document document) {
			// The direct content layer is drawn over the page content.
			PdfContentByte cb = writer.getDirectContent();
			// Outer Border for Pages
			float x = (document.getPageSize().getWidth() - 10);
			float y = (document.getPageSize().getHeight() - 10);

			float x_2 = (document.getPageSize().getWidth() - 14);
			float y_2 = (document.getPageSize().getHeight() - 14);

			// Insets are 10 and 14 points from each edge. On A4 the outer frame runs from (10, 10)
			// to (585, 832) and the inner one from (14, 14) to (581, 828), leaving a 4-point gap
			// between them.
			Rectangle rect = new Rectangle(10f, 10f, x, y); // Starting and end coordinates

			// TOP, BOTTOM, LEFT and RIGHT are distinct bit flags (1, 2, 4, 8), so their sum of 15
			// selects all four sides.
			rect.setBorder(Rectangle.TOP + Rectangle.BOTTOM + Rectangle.LEFT
					+ Rectangle.RIGHT);
			rect.setBorderWidth(1);

			rect.setBorderColor(BaseColor.BLACK);
			rect.setUseVariableBorders(true);
			cb.rectangle(rect);

			// Inner Border for Pages
			Rectangle rect_2 = new Rectangle(14f, 14f, x_2, y_2); // Starting and end coordinates

			rect_2.setBorder(Rectangle.TOP + Rectangle.BOTTOM + Rectangle.LEFT
					+ Rectangle.RIGHT);
			rect_2.setBorderWidth(1);

			rect_2.setBorderColor(BaseColor.BLACK);
			rect_2.setUseVariableBorders(true);
			cb.rectangle(rect_2);
		}
	}

}

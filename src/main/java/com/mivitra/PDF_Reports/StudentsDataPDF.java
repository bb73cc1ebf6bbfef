/*
 * Builds a landscape PDF listing students in one table, with one row for each database record
 * found for each student in the given list. createReport stores the list in the studentList field,
 * creates the output folders, opens the document and then calls createDataTable, which reads that
 * field. createDataTable must therefore run only after studentList is set. The table code opens
 * and closes its own database adapter and cursors, and createReport returns the written
 * StudentsData.pdf file.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class StudentsDataPDF {

	// Students to include in the report
	public ArrayList<StudentList2Model> studentList;

	// Class Constructor Object
	public Context context;

	// Class Constructor
	public StudentsDataPDF(Context context) {
		this.context = context;

	}

	// Method to create the Data Table
	public PdfPTable createDataTable() throws DocumentException {

		// 17 columns in a PDF table
		PdfPTable table = new PdfPTable(17);
		// There are seventeen relative weights, one per column; iText rejects a widths array whose
		// length differs from the column count. Only the proportions matter, because the table is
		// then stretched to the full page width.
		table.setWidths(new float[] { 0.5f, 0.5f, 1.2f, 0.8f, 1.2f, 1.0f, 1.3f,
				1.0f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f });
		table.setWidthPercentage(100);

		// Table Header Rows
		table.addCell("ID");
		table.addCell("Roll No.");
		table.addCell("Name");
		table.addCell("DOB");
		table.addCell("Parent's Name");
		table.addCell("Mobile No.");
		table.addCell("Address");
		table.addCell("Batch Name");
		table.addCell("Fees Type");
		table.addCell("Fees");
		table.addCell("Start Date");
		table.addCell("End Date");
		table.addCell("Class");
		table.addCell("Field 1");
		table.addCell("Field 2");
		table.addCell("Field 3");
		table.addCell("Enter Date");


		// Cells fill the table left to right, so the seventeen header cells above form the first
		// row. Each record below must add exactly seventeen cells in the same order, or every
		// later value lands under the wrong heading.
		StudentDetailsDbAdapter studentDatabaseAdapter = new StudentDetailsDbAdapter(context);
		studentDatabaseAdapter.open();
		
		// A student whose ID matches no record adds no row, and an ID that matches several records
		// adds one row for each. If studentList is still null because createReport was not called
		// first, this loop throws.
		for (int i = 0; i < studentList.size(); i++) {

			Cursor student_date_cursor = studentDatabaseAdapter
					.showStudentDetails(studentList.get(i).getStudentID());

			while (student_date_cursor.moveToNext()) {

				// --------------------ROW---------------
				table.addCell(student_date_cursor.getString(student_date_cursor
						.getColumnIndex("student_id")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_roll_number")));
				table.addCell(student_date_cursor.getString(student_date_cursor
						.getColumnIndex("student_name")));
				// Only the DOB column goes through MyFunctions.formatDateApp; the start, end and
				// entry date columns are written exactly as stored.
				table.addCell(MyFunctions.formatDateApp(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_dob")), context));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_guardian_name")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_mobile")));
				table.addCell(student_date_cursor.getString(student_date_cursor
						.getColumnIndex("student_address")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_batch_name")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_fees_type")));
				table.addCell(student_date_cursor.getString(student_date_cursor
						.getColumnIndex("student_fees")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_start_date")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_end_date")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_class_subject")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_field1")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_field2")));
				table.addCell(student_date_cursor
						.getString(student_date_cursor
								.getColumnIndex("student_field3")));
				// This is the seventeenth cell, so it completes the current row.
				table.addCell(student_date_cursor.getString(student_date_cursor
						.getColumnIndex("student_added_datetime")));

			} // While Loop end
			// Each cursor is closed before the next student's query opens another one.
			student_date_cursor.close();

		}
		// Every cell's text has already been copied into the table, so closing the adapter here
		// does not affect the returned table.
		studentDatabaseAdapter.close();

		return table;
	}

	// Method to create the PDF Reports
	public File createReport(ArrayList<StudentList2Model> student_List)
			throws DocumentException, FileNotFoundException {

		// Assigning
		this.studentList = student_List;

		// create base tcms directories for pdf report files
		// create a File object for the parent directory
		File tcms_directory = new File(GetPath.MainDir(context) + "/TCMS");
		// mkdir creates only one level, so the three folders are made parent first. Its result is
		// ignored, which is harmless when a folder already exists.
		tcms_directory.mkdir();
		File reportDirectory = new File(GetPath.MainDir(context)
				+ "/TCMS/Reports");
		reportDirectory.mkdir();
		File earningReport_reportDirectory = new File(GetPath.MainDir(context)
				+ "/TCMS/Reports/Earning Reports");
		earningReport_reportDirectory.mkdir();

		// create a File object for the output file
		File ReportName = new File(earningReport_reportDirectory,
				"StudentsData.pdf");

		// This replaces any existing StudentsData.pdf. It throws FileNotFoundException if the
		// folder could not be created.
		FileOutputStream fos = new FileOutputStream(ReportName);

		// Step 1---------------CREATING A DOCUMENT-----------------
		Document document = new Document();
		// The page size has to be set before open() for it to apply to the first page. Rotating A4
		// gives a landscape page of 842 by 595 points, which leaves room for seventeen columns.
		document.setPageSize(PageSize.A4.rotate()); //Set PDF page as landscape

		// Step 2--------------OBTAINING AN INSTANCE OF WRITER--------------
		PdfWriter.getInstance(document, fos);

		// Step 3-----------------OPENING THE DOCUMENT---------------------
		document.open();

		// Step 4-----------------ADDING CONTENT TO DOCUMENT---------------------
		document.add(new Paragraph("Students Data"));
		// A single-space paragraph adds one blank line of spacing between the headings.
		document.add(new Paragraph(" "));
		document.add(new Paragraph("Data Table"));
		document.add(new Paragraph(" "));

		// add the data report table
		document.add(createDataTable());

		// Step 5: Closing the document
		document.close();

		// The file is returned only after close(), which finishes the PDF and flushes it to the
		// output stream.
		return ReportName;
	}

}

/*
 * Builds a PDF of student ID cards, two per row, for a list of student ids handed to createReport.
 * createReport stores the ids in studentIds, creates the output folders and opens an iText
 * document, then calls createDataTable. For each student found through StudentDetailsDbAdapter,
 * createDataTable fills an inflated Android card layout with database values, academy settings
 * from SharedPreferences and images from the app folder, then renders the layout to a PNG that
 * goes into a table cell. The card design and the choice of which of eight rows to show are read
 * from preferences for each card, so changed settings apply to the next report.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.talenteducation.R;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StudentsIDCardNewPDF {

	public Context context;
	public double value = 0;
	public String defaultAcademyName = "ALEX", defaultAcademyMobile = "ALEX";
	/**
	 * Used only for the blank filler cell that completes an odd last row.
	 */
	private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 8);
	private static Font spaceFont = new Font(Font.FontFamily.HELVETICA, 2);
	/**
	 * Opened in the constructor on the preferences file that holds the card design, the row
	 * toggles and the academy name, address and mobile read for each card.
	 */
	public SharedPreferences preferences;
	/**
	 * Ids for the next table, replaced by createReport and read in order by createDataTable. On a
	 * new instance the list is empty, so createDataTable returns a table with no cells.
	 */
	public ArrayList<String> studentIds = new ArrayList<String>();

	public StudentsIDCardNewPDF(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
	}

	/**
	 * Returns a two-column borderless table with one image cell per student row found. The adapter
	 * is opened here and closed after all ids are read. An id may match zero rows (no card) or
	 * several rows (one card each), so count tracks cards, not ids.
	 */
	public PdfPTable createDataTable() throws BadElementException, IOException {
		int count = 0;
		PdfPCell cell;

		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0);

		StudentDetailsDbAdapter mHelper = new StudentDetailsDbAdapter(context);
		mHelper.open();

		for (int i = 0; i < studentIds.size(); i++) {

			Cursor c = mHelper.showStudentDetails(studentIds.get(i));
			while (c.moveToNext()) {

				String studentID = c.getString(c.getColumnIndex("student_id"));
				String studentName = c.getString(c.getColumnIndex("student_name"));
				String studentDob = c.getString(c.getColumnIndex("student_dob"));
				String parentName = c.getString(c.getColumnIndex("student_guardian_name"));
				String startDate = c.getString(c.getColumnIndex("student_start_date"));
				String schoolName = c.getString(c.getColumnIndex("student_school_college"));
				String classSubject = c.getString(c.getColumnIndex("student_class_subject"));
				String mobile = c.getString(c.getColumnIndex("student_mobile"));
				String stuAddress = c.getString(c.getColumnIndex("student_address"));
				String batchName = c.getString(c.getColumnIndex("student_batch_name"));

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mView = null;
				// The design index is read again for every card, and 0 is used when the key is
				// absent.
				int val = preferences.getInt("id_card_design", 0);
				
				// Only values 0 to 4 pick a layout. For any other stored value mView stays null
				// and the findViewById call below throws NullPointerException.
				switch (val) {
				case 0:
					mView = inflater.inflate(R.layout.custom_student_idcard, null);
					break;
				case 1:
					mView = inflater.inflate(R.layout.custom_student_idcard1, null);
					break;
				case 2:
					mView = inflater.inflate(R.layout.custom_student_idcard2, null);
					break;
				case 3:
					mView = inflater.inflate(R.layout.custom_student_idcard3, null);
					break;
				case 4:
					mView = inflater.inflate(R.layout.custom_student_idcard4, null);
					break;
				}

				// Outer container of the card; this view, not mView, is measured and drawn into
				// the PDF image.
				LinearLayout linearlayout = (LinearLayout) mView.findViewById(R.id.lll);
				
				// Each of the eight rows is shown unless its preference is false. GONE removes the
				// row from the layout, so the rendered card becomes shorter instead of keeping a
				// gap.
				mView.findViewById(R.id.idcardRow1).setVisibility(preferences.getBoolean("id_card_row1", true) ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.idcardRow2).setVisibility(preferences.getBoolean("id_card_row2", true) ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.idcardRow3).setVisibility(preferences.getBoolean("id_card_row3", true) ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.idcardRow4).setVisibility(preferences.getBoolean("id_card_row4", true) ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.idcardRow5).setVisibility(preferences.getBoolean("id_card_row5", true) ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.idcardRow6).setVisibility(preferences.getBoolean("id_card_row6", true) ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.idcardRow7).setVisibility(preferences.getBoolean("id_card_row7", true) ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.idcardRow8).setVisibility(preferences.getBoolean("id_card_row8", true) ? View.VISIBLE : View.GONE);
				
				TextView tv = (TextView) mView.findViewById(R.id.idTextView);
				tv.setText(studentID);

				ImageView iv = (ImageView) mView.findViewById(R.id.academyImageView);
				File folder = new File(GetPath.MainDir(context) + "/TCMS/Academy");
				File file = new File(folder, "academy.jpg");
				// The academy logo is optional; if academy.jpg is absent, the image view keeps
				// whatever the layout defines.
				if (file.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());
					if (file.exists()) {
						iv.setImageBitmap(myBitmap);
					}
				}

				tv = (TextView) mView.findViewById(R.id.academyTextView);
				tv.setText(preferences.getString("user_academy_name", ""));
				
				tv = (TextView) mView.findViewById(R.id.addressMainTextView);
				tv.setText(preferences.getString("user_academy_address", ""));
				
				tv = (TextView) mView.findViewById(R.id.mobileMainTextView);
				tv.setText("Contact No. : " + preferences.getString("user_mobile", ""));

				ImageView ivStudent = (ImageView) mView.findViewById(R.id.studentImageView);
				ImageView ivQR = (ImageView) mView.findViewById(R.id.qrcodeImageView);
				ImageView ivSignature = (ImageView) mView.findViewById(R.id.signatureImageView);

				File signfolder = new File(GetPath.MainDir(context) + "/TCMS/Academy");
				File signfile = new File(signfolder, "sign.png");
				// The signature is also optional, and the same file is used on every card.
				if (signfile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(signfile.toString());
					ivSignature.setImageBitmap(myBitmap);
				}
				folder = new File(GetPath.MainDir(context) + "/TCMS/Students Pics");
				// Photos are looked up by student id, so id 42 reads Students Pics/42.jpg.
				file = new File(folder, studentID + ".jpg");
				if (file.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());
					if (file.exists()) {
						ivStudent.setImageBitmap(myBitmap);
					}
				}

				QRCodeWriter writer = new QRCodeWriter();
				try {
					// ZXing encodes the id into a 512 by 512 matrix, which is copied pixel by
					// pixel into a black and white bitmap. On WriterException the QR view is left
					// unset and the card is still produced.
					BitMatrix bitMatrix = writer.encode(studentID, BarcodeFormat.QR_CODE, 512, 512);
					int width = bitMatrix.getWidth();
					int height = bitMatrix.getHeight();
					Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
					for (int x = 0; x < width; x++) {
						for (int y = 0; y < height; y++) {
							bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
						}
					}

					ivQR.setImageBitmap(bmp);
				} catch (WriterException e1) {
					e1.printStackTrace();
				}

				tv = (TextView) mView.findViewById(R.id.nameTextView);
				tv.setText(studentName);

				tv = (TextView) mView.findViewById(R.id.batchTextView);
				tv.setText(batchName);

				tv = (TextView) mView.findViewById(R.id.parentTextView);
				tv.setText(parentName);

				tv = (TextView) mView.findViewById(R.id.dobTextView);
				tv.setText(MyFunctions.formatDateApp(studentDob, context));

				tv = (TextView) mView.findViewById(R.id.classTextView);
				tv.setText(classSubject);

				tv = (TextView) mView.findViewById(R.id.schoolTextView);
				tv.setText(schoolName);

				tv = (TextView) mView.findViewById(R.id.addressTextView);
				tv.setText(stuAddress);

				tv = (TextView) mView.findViewById(R.id.mobileTextView);
				tv.setText(mobile);

				tv = (TextView) mView.findViewById(R.id.startDateTextView);
				tv.setText("Joining Date : " + MyFunctions.formatDateApp(startDate, context));

				BarcodeQRCode qrcode = new BarcodeQRCode(studentID, 1000, 1000, null);
				Image qrImage = qrcode.getImage();

				// render the card layout into a bitmap and embed it as an image cell
				linearlayout.setDrawingCacheEnabled(true);
				// The inflated view has no parent or window, so it is measured with UNSPECIFIED
				// specs to take its natural size and then laid out at that size. Without measure
				// and layout the view has no size for the drawing cache to capture.
				linearlayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				linearlayout.layout(0, 0, linearlayout.getMeasuredWidth(), linearlayout.getMeasuredHeight());
				linearlayout.buildDrawingCache(true);
				Bitmap b = linearlayout.getDrawingCache();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The card is encoded as PNG bytes so that iText can read it back as an Image.
				b.compress(Bitmap.CompressFormat.PNG, 100, stream);
				Image myImg = Image.getInstance(stream.toByteArray());

				// The true flag scales the image to fit the cell width, so each card fills half
				// the table width less the 10 point padding.
				cell = new PdfPCell(myImg, true);
				cell.setPadding(10);
				cell.setBorder(PdfPCell.NO_BORDER);

				count++;
				table.addCell(cell);
			}
			// Each cursor is closed before the next id is queried, so only one is open at a time.
			c.close();
		}

		mHelper.close();
		// fill the last row when the number of cards is odd
		if (count % 2 != 0) {
			// iText does not render a row that is missing cells. With 3 cards the third would be
			// dropped, and this blank cell brings the total to 4 cells so the second row is
			// complete.
			cell = new PdfPCell(new Phrase("", smallFont));
			cell.setPadding(5f);
			cell.setBorder(PdfPCell.NO_BORDER);
			table.addCell(cell);
		}

		return table;
	}

	/**
	 * Writes the PDF and returns its file. Each call overwrites the same StudentsCard.pdf. The
	 * mkdir calls run parent first because each creates only one level and simply returns false
	 * when the folder already exists.
	 */
	public File createReport(ArrayList<String> students) throws DocumentException, FileNotFoundException {

		this.studentIds = students;

		File dir = new File(GetPath.MainDir(context) + "/TCMS");
		dir.mkdir();

		File reportsDir = new File(GetPath.MainDir(context) + "/TCMS/Reports");
		reportsDir.mkdir();

		File expenseReportsDir = new File(GetPath.MainDir(context) + "/TCMS/Reports/Expense Reports");
		expenseReportsDir.mkdir();

		File file = new File(expenseReportsDir, "StudentsCard.pdf");
		FileOutputStream output = new FileOutputStream(file);
		Document document = new Document();
		// The writer must be attached before open so that document content is streamed to the
		// file.
		PdfWriter.getInstance(document, output);

		document.open();

		// An IOException while building the table is printed and the table is left out, so the PDF
		// holds only the blank paragraph.
		try {
			PdfPTable datatable = createDataTable();
			document.add(datatable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The blank paragraph gives the document at least one element, since iText will not close
		// a document with no pages.
		document.add(new Paragraph(" "));

		// Closing finishes the PDF and also closes the output stream.
		document.close();

		return file;
	}
}

/*
 * Builds a PDF of student ID cards, two per row, either for every active student in a batch or for
 * a single student. createReport saves the academy name and mobile into fields, creates the output
 * folders and opens an iText document, then calls createDataTable. For each cursor row,
 * createDataTable fills the fixed card layout with student data, the academy logo, the student
 * photo and a QR code of the student id, and renders it into a PNG table cell. The academy fields
 * must be set before createDataTable runs; createReport does this, but a direct call uses their
 * current values, which are empty on a new instance.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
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

public class StudentsIDCardPDF {

	public Context context;
	public double value = 0;
	/**
	 * Printed on each card; set by createReport and read by createDataTable.
	 */
	public String academyName = "", academyMobile = "";
	private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 8);
	/**
	 * Used only for the blank filler cell that completes an odd last row.
	 */
	private static Font spaceFont = new Font(Font.FontFamily.HELVETICA, 2);

	public StudentsIDCardPDF(Context context) {
		this.context = context;
	}

	/**
	 * studentId selects the query: an empty string loads every active student of batchId, and any
	 * other value loads that one student, with batchId unused. It must not be null, because equals
	 * is called on it. Returns a two-column borderless table with one image cell per cursor row.
	 */
	public PdfPTable createDataTable(String batchId, String studentId) throws BadElementException, IOException {
		int count = 0;
		PdfPCell cell;

		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0);

		StudentDetailsDbAdapter mHelper = new StudentDetailsDbAdapter(context);
		mHelper.open();

		Cursor c = null;	
		if (studentId.equals("")) {
			c = mHelper.fetchAllActiveStudentBatchId(batchId);// get all students from batch
		} else {
			c = mHelper.showStudentDetails(studentId);// get a particular student
		}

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
			// Only the first card design is used here, with every row as the layout defines it and
			// no preference lookups.
			View mView = inflater.inflate(R.layout.custom_student_idcard, null);
			LinearLayout linearlayout = (LinearLayout) mView.findViewById(R.id.lll);

			TextView tv = (TextView) mView.findViewById(R.id.idTextView);
			tv.setText(studentID);

			// The academy logo is optional; if academy.jpg is absent, the image view keeps
			// whatever the layout defines.
			ImageView iv = (ImageView) mView.findViewById(R.id.academyImageView);
			File folder = new File(GetPath.MainDir(context) + "/TCMS/Academy");
			File file = new File(folder, "academy.jpg");
			if (file.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());
				if (file.exists()) {
					iv.setImageBitmap(myBitmap);
				}
			}

			tv = (TextView) mView.findViewById(R.id.academyTextView);
			// Uses the value passed to createReport rather than any stored setting.
			tv.setText(academyName);

			tv = (TextView) mView.findViewById(R.id.mobileMainTextView);
			tv.setText("Contact No. : " + academyMobile);

			ImageView ivStudent = (ImageView) mView.findViewById(R.id.studentImageView);
			ImageView ivQR = (ImageView) mView.findViewById(R.id.qrcodeImageView);

			folder = new File(GetPath.MainDir(context) + "/TCMS/Students Pics");
			// Photos are looked up by student id, so id 42 reads Students Pics/42.jpg; a missing
			// file leaves the layout's image.
			file = new File(folder, studentID + ".jpg");
			if (file.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(file.toString());
				if (file.exists()) {
					ivStudent.setImageBitmap(myBitmap);
				}
			}

			QRCodeWriter writer = new QRCodeWriter();
			try {
				// ZXing encodes the id into a 512 by 512 matrix, which is copied pixel by pixel
				// into a black and white bitmap. On WriterException the QR view stays unset and
				// the card is still built.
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
			// The inflated view has no parent, so UNSPECIFIED specs let it take its natural size
			// before layout. Without measure and layout the drawing cache has nothing to capture.
			linearlayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			linearlayout.layout(0, 0, linearlayout.getMeasuredWidth(), linearlayout.getMeasuredHeight());
			linearlayout.buildDrawingCache(true);
			Bitmap b = linearlayout.getDrawingCache();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image myImg = Image.getInstance(stream.toByteArray());

			// The true flag scales the card image to the cell width, so each card spans half the
			// table less the 10 point padding.
			cell = new PdfPCell(myImg, true);
			cell.setPadding(10);
			cell.setBorder(PdfPCell.NO_BORDER);

			count++;
			table.addCell(cell);
		}
		// The cursor and adapter are closed once all rows are read, before the filler cell is
		// added.
		c.close();
		mHelper.close();

		// fill the last row when the number of cards is odd
		if (count % 2 != 0) {
			// iText does not render a row that is missing cells. With 5 cards the fifth would
			// vanish, and this blank cell brings the total to 6 cells.
			cell = new PdfPCell(new Phrase("", smallFont));
			cell.setPadding(5f);
			cell.setBorder(PdfPCell.NO_BORDER);
			table.addCell(cell);
		}

		return table;
	}

	/**
	 * Writes StudentsCard.pdf, overwriting any earlier file, and returns it. mkdir is called
	 * parent first because it creates only one level.
	 */
	public File createReport(String batchId, String academyName, String academyMobile, String studentId)
			throws DocumentException, FileNotFoundException {

		this.academyName = academyName;
		this.academyMobile = academyMobile;

		File dir = new File(GetPath.MainDir(context) + "/TCMS");
		dir.mkdir();

		File reportsDir = new File(GetPath.MainDir(context) + "/TCMS/Reports");
		reportsDir.mkdir();

		File expenseReportsDir = new File(GetPath.MainDir(context) + "/TCMS/Reports/Expense Reports");
		expenseReportsDir.mkdir();

		File file = new File(expenseReportsDir, "StudentsCard.pdf");
		FileOutputStream output = new FileOutputStream(file);
		Document document = new Document();
		PdfWriter.getInstance(document, output);

		document.open();

		// An IOException while building the table is printed and the table is skipped, leaving a
		// PDF with only the blank paragraph.
		try {
			PdfPTable datatable = createDataTable(batchId, studentId);
			document.add(datatable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The blank paragraph gives the document at least one element, since iText will not close
		// a document with no pages.
		document.add(new Paragraph(" "));

		document.close();

		return file;
	}
}

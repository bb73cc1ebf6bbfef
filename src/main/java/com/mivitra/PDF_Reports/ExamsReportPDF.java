/*
 * Produces an exam PDF for one student. createReport sets up the folders and the file, draws a
 * logo and an academy header taken from shared preferences, places the student's photo when one
 * exists, and prints the batch and student details. Last, it appends the marks table that
 * createDataTable reads from the exam database for that student ID. The constructor's context
 * supplies both the preferences store and the file paths, and createReport calls createDataTable
 * itself.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivitra.db.ExamRegisterDbAdapter;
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
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ExamsReportPDF
{

	public Context context;
	private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,Font.BOLD);
	
 	public double total=0;
 	public SharedPreferences preferences;
 	public   ExamsReportPDF(Context context) {
		this.context=context;
		this.preferences=context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
	}
	
	/**
	 * Six header cells come first, then six cells for each exam row. S.N is a running counter that
	 * starts at 1, so it numbers rows in cursor order and is not a database value. The weights add
	 * up to 6.5, which gives Topic Name 1.5/6.5, about 23% of the width.
	 */
	public PdfPTable createDataTable(String studentId) throws DocumentException 
	{
		float col_width[]={(float) 0.5,(float) 1.5,(float) 1,(float) .9,(float) 0.9,(float) 1.7};
		PdfPTable table = new PdfPTable(6);
		table.setWidths(col_width);
		
		table.setWidthPercentage(100);
		table.addCell("S.N");
		table.addCell("Topic Name");
		table.addCell("Date");
		table.addCell("Marks Obtained");
		table.addCell("Max. Marks");
		table.addCell("Remarks");
		
		

		
		ExamRegisterDbAdapter db=new ExamRegisterDbAdapter(context);
		db.open();
		int sno=1;
		Cursor cursor=db.fetchExamsDetails(studentId);
		total=0;
		while(cursor.moveToNext())
		{
			table.addCell(""+sno);
			table.addCell(cursor.getString(cursor.getColumnIndex("exam_topic")));
			table.addCell(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("exam_date")),context));
			table.addCell(cursor.getString(cursor.getColumnIndex("exam_marks")));
			table.addCell(cursor.getString(cursor.getColumnIndex("exam_max_marks")));
			table.addCell(cursor.getString(cursor.getColumnIndex("exam_remarks")));
			
			sno++;
		}
		cursor.close();
		db.close();
		return table;
	}
	
	public File createReport(String batch,String stotal,String studentId,String stuName) throws DocumentException, FileNotFoundException 
	{
		File tcmsDir=new File(GetPath.MainDir(context) + "/TCMS");
		tcmsDir.mkdir();
		File mainDires=new File(GetPath.MainDir(context) + "/TCMS/Reports");
		mainDires.mkdir();
		// The exam file is written as Exams.pdf in the Reports/Earning Reports folder and replaces
		// any earlier file of that name.
		File dest=new File(GetPath.MainDir(context) + "/TCMS/Reports/Earning Reports");
		dest.mkdir();
		File myFile = new File(dest, "Exams"+".pdf");
		FileOutputStream fOut = new FileOutputStream(myFile);
		
		// No page size is set, so iText's default A4 portrait page applies, and a y of 750 points
		// falls near the top of that 842-point-high page.
		Document document = new Document();
		PdfWriter.getInstance(document, fOut);
		document.open();
		
		
		
		
		// The bundled logo is used when no academy.jpg under TCMS/Academy can be read.
		URL url = this.getClass().getResource("/res/drawable/logo.png");
		File f =new File(GetPath.MainDir(context)+"/TCMS/Academy");
		File myFile2=new File(f,"academy.jpg");
		Image logo=null;
		if (myFile2.exists()) 
		{
			try {
				logo = Image.getInstance(myFile2.toString());
			} catch (IOException e) {
				logo=null;
				e.printStackTrace();
			}
		}
		// An unreadable academy.jpg falls back to the bundled logo; with neither, no logo is drawn.
		if (logo != null)
		{
			// Image positions are measured from the bottom-left corner, so a 50×50 logo at (35,
			// 750) sits top-left and is drawn at that fixed spot, apart from the flowing text.
			logo.scaleAbsolute(50,50);
			logo.setAbsolutePosition(35, 750f);
			document.add(logo);
		}
		else if (url != null)
		{
			try {
				logo = Image.getInstance(url);
				logo.scaleAbsolute(50,50);
				logo.setAbsolutePosition(35, 750f);
				document.add(logo);
			} catch (IOException e) {
				logo=null;
				e.printStackTrace();
			}
		}
		
		
		
		//Nested Table
		float cw[]={(float) 0.4,(float) 2.0,(float) 0.6};
		// The column weights of 0.4, 2.0 and 0.6 give the middle column 2/3 of the width. The
		// blank, borderless c0 cells fill the side columns, so each header line sits centred in
		// that middle band, three cells to a row.
		PdfPTable nested=new PdfPTable(3);
		nested.setWidths(cw);
		nested.setWidthPercentage(100);
		
		
		PdfPCell c0=new PdfPCell(new Phrase("",catFont));
		c0.setHorizontalAlignment(Element.ALIGN_CENTER);
		c0.setBorder(Rectangle.NO_BORDER);
		
		// A preference that is not set falls back to empty text, so the header then prints only
		// its labels.
		PdfPCell c=new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""),catFont));
		c.setHorizontalAlignment(Element.ALIGN_CENTER);
		c.setBorder(Rectangle.NO_BORDER);
		nested.addCell(c0);
		nested.addCell(c);
		nested.addCell(c0);
		
		PdfPCell c1=new PdfPCell(new Phrase("Address : "+preferences.getString("user_academy_address", "")+"\nEmail : "+preferences.getString("use_mail", "")));
		c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		c1.setBorder(Rectangle.NO_BORDER);
		nested.addCell(c0);
		nested.addCell(c1);
		nested.addCell(c0);
		
		PdfPCell c2=new PdfPCell(new Phrase("Contact Number : "+preferences.getString("user_mobile", "")));
		c2.setHorizontalAlignment(Element.ALIGN_CENTER);
		c2.setBorder(Rectangle.NO_BORDER);
		nested.addCell(c0);
		nested.addCell(c2);
		nested.addCell(c0);
		
		document.add(nested);
		
	
		
		//Photo
		File file =new File(GetPath.MainDir(context)+ "/TCMS/Students Pics",studentId+".jpg");
		
		Image img = null;
		if (file.exists()) 
		{
			try {
				img = Image.getInstance(file.toString());
			} catch (MalformedURLException e) {
				img=null;
				e.printStackTrace();
			} catch (IOException e) {
				img=null;
				e.printStackTrace();
			}
			
			img.scaleAbsolute(100,110);
			// The photo is scaled to 100 by 110 points and placed at (455, 600), toward the right
			// edge below the header, inside a 1-point blue box border.
			img.setAbsolutePosition(455,600);
			img.setBorder(Rectangle.BOX);
			img.setBorderColor(BaseColor.BLUE);
			img.setBorderWidth(1);
			document.add(img);
		}
		
		// Two blank paragraphs move the details text down before the headings start.
		document.add(new Paragraph(" "));document.add(new Paragraph(" "));
		document.add(new Paragraph("Exams Report"));
		document.add(new Paragraph("Batch : "+batch));
		document.add(new Paragraph("Student ID : "+studentId));
		document.add(new Paragraph("Student Name : "+stuName));
		document.add(new Paragraph(" "));
		document.add(new Paragraph("Data Table"));
		document.add(new Paragraph(" "));
		
		// The marks table is built only here, after the photo and details, so it follows them in
		// the page flow.
		document.add(createDataTable(studentId));
		
		document.close();
		
	return myFile;
	
	}
	
}

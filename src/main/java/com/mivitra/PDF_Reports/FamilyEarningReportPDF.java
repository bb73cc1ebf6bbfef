/*
 * Creates a fee-earning PDF for all fee rows tied to one mobile number within a date range.
 * createReport builds the folders and Earning.pdf, registers a page event that draws a double
 * frame on each page, and adds the logo and an academy header from shared preferences. It then
 * adds the filter details and the table from createDataTable. That method fills the table from the
 * fee register and adds amount minus discount into total, which createReport prints only after the
 * table has been built.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivitra.db.FeesRegisterDbAdapter;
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

public class FamilyEarningReportPDF
{

	public Context context;
	private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,Font.BOLD);
	private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
	private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7,Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);
    
 	/**
 	 * Holds the net earnings of the most recently built table, which is the sum of amount minus
 	 * discount over its rows.
 	 */
 	public double total=0;
 	public SharedPreferences preferences;
 	public   FamilyEarningReportPDF(Context context) {
		this.context=context;
		this.preferences=context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
	}
	
	/**
	 * Eight header cells come first, then eight cells for each fee row. The weights add up to 7.2,
	 * so Student Name gets 1.5/7.2, about 21% of the width.
	 */
	public PdfPTable createDataTable(String mobileNo,String dateFrom,String dateTo) throws DocumentException 
	{
		float col_width[]={(float) 0.5, (float) 1.5, (float) 1, (float) 0.9, (float) 0.9, (float) 0.7, (float) 0.7,(float) 1};
		PdfPTable table = new PdfPTable(8);
		table.setWidths(col_width);
		
		table.setWidthPercentage(100);
		table.addCell("ID");
		table.addCell("Student Name");
		table.addCell("Batch Name");
		table.addCell("From");
		table.addCell("To");
		table.addCell("Amount");
		table.addCell("Discount");
		table.addCell("Entry Date/Time");
		
		
		FeesRegisterDbAdapter db=new FeesRegisterDbAdapter(context);
		db.open();
		Cursor cursor=db.getTotalFamilyEarning(mobileNo,  dateFrom, dateTo);
		// total is reset before the loop so that repeated calls on the same object do not add onto
		// an earlier report's sum.
		total=0;
		while(cursor.moveToNext())
		{
			table.addCell(cursor.getString(cursor.getColumnIndex("fees_id")));
			table.addCell(cursor.getString(cursor.getColumnIndex("student_name")));
			table.addCell(cursor.getString(cursor.getColumnIndex("batch_name")));
			table.addCell(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("fees_from_date")),context));
			table.addCell(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("fees_to_date")),context));
			
			String m=cursor.getString(cursor.getColumnIndex("amount"));
			String d=cursor.getString(cursor.getColumnIndex("discount"));
			// A row with amount 1000 and discount 100 adds 900 to total. Both strings must parse
			// as numbers, or parseDouble throws and the file is not finished. The cells show the
			// raw amount and discount, not the net value.
			Double dis=Double.parseDouble(d);
			total=total + Double.parseDouble(m) - dis;
			table.addCell(m);
			table.addCell(d);
			table.addCell(MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("added_datetime")),context));
			
			
		}
		cursor.close();
		db.close();
		return table;
	}
	
	public File createReport(String mobileNo,String dateFrom,String dateTo) throws DocumentException, FileNotFoundException 
	{
		File tcmsDir=new File(GetPath.MainDir(context) + "/TCMS");
		tcmsDir.mkdir();
		File mainDires=new File(GetPath.MainDir(context) + "/TCMS/Reports");
		mainDires.mkdir();
		File dest=new File(GetPath.MainDir(context) + "/TCMS/Reports/Earning Reports");
		dest.mkdir();
		// The file is always named Earning.pdf in Reports/Earning Reports, the same folder the
		// exam report uses, so each run overwrites the previous file.
		File myFile = new File(dest, "Earning"+".pdf");
		FileOutputStream fOut = new FileOutputStream(myFile);
		
		Document document = new Document();
		PdfWriter writer=PdfWriter.getInstance(document, fOut);
		// With RedBorder registered on the writer, onEndPage is called as each page finishes, so
		// every page gets the frame.
		writer.setPageEvent(new RedBorder());
		
		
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
			// The logo is positioned by absolute coordinates from the bottom-left, so the 50×50
			// image sits near the top-left of the default A4 page without moving the flowing text.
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
		
		// A single-column table of borderless, centred cells stacks the academy name, then the
		// address with email, then the phone number as centred lines.
		PdfPTable nested=new PdfPTable(1);
		nested.setWidthPercentage(100);
		PdfPCell c=new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""),catFont));
		c.setHorizontalAlignment(Element.ALIGN_CENTER);
		c.setBorder(Rectangle.NO_BORDER);
		nested.addCell(c);
		
		PdfPCell c1=new PdfPCell(new Phrase("Address : "+preferences.getString("user_academy_address", "")+"\nEmail : "+preferences.getString("use_mail", "")));
		c1.setHorizontalAlignment(Element.ALIGN_CENTER);
		c1.setBorder(Rectangle.NO_BORDER);
		nested.addCell(c1);
		
		PdfPCell c2=new PdfPCell(new Phrase("Contact Number : "+preferences.getString("user_mobile", "")));
		c2.setHorizontalAlignment(Element.ALIGN_CENTER);
		c2.setBorder(Rectangle.NO_BORDER);
		nested.addCell(c2);
		
		document.add(nested);
		
		
		// A blank paragraph in the larger subtitle font adds vertical space between the header and
		// the report details.
		Paragraph  blanksubtitle = new Paragraph(new Paragraph("  ", subFont));
		blanksubtitle.setAlignment(Element.ALIGN_CENTER);
		document.add(blanksubtitle);
		
		document.add(new Paragraph("Earning Report"));
		document.add(new Paragraph("Mobile Number : "+mobileNo));
		document.add(new Paragraph("Date From : "+MyFunctions.formatDateApp(dateFrom, context)));
		document.add(new Paragraph("Date To : "+MyFunctions.formatDateApp(dateTo, context)));
		
		document.add(new Paragraph(" "));
		document.add(new Paragraph("Data Table"));
		document.add(createDataTable(mobileNo, dateFrom, dateTo));
		document.add(new Paragraph("Total Amount : "+total));
		
		document.close();
		
	return myFile;
	
	}
	/**
	 * RedBorder is a non-static inner class, so it needs an enclosing FamilyEarningReportPDF
	 * instance, such as the one in which createReport creates it.
	 */
	public class RedBorder extends PdfPageEventHelper {

	     @Override
	     public void onEndPage(PdfWriter writer,Document document) {
	         PdfContentByte cb = writer.getDirectContent();
	         Rectangle page;
	         
	         // Both frames are inset from the page edges, the outer by 10 points and the inner by
	         // 14. On a 595×842 A4 page, the outer box runs from (10,10) to (585,832) and the
	         // inner from (14,14) to (581,828), leaving a 4-point gap between the lines.
	         float x1 = document.getPageSize().getWidth()-10;
	         float y1 = document.getPageSize().getHeight()-10;
	         
	         float x2 = document.getPageSize().getWidth()-14;
	         float y2 = document.getPageSize().getHeight()-14;
         
	         page = new Rectangle(10,10,x1,y1);
	         page.setBorder(Rectangle.BOX); // left, right, top, bottom border
	         page.setBorderWidth(1);
	         page.setBorderColor(BaseColor.BLACK);
	         page.setUseVariableBorders(true);
	         // The frame is drawn straight onto the page's direct content, outside the text flow,
	         // so it does not displace the body content.
	         cb.rectangle(page);
	         
	         
	         
	         page = new Rectangle(14,14,x2,y2);
	         page.setBorder(Rectangle.BOX); // left, right, top, bottom border
	         page.setBorderWidth(1);
	         page.setBorderColor(BaseColor.BLACK);
	         page.setUseVariableBorders(true);
	         cb.rectangle(page);
	     }
	 }
	
}

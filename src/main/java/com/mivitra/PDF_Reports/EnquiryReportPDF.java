/*
 * Builds a landscape A4 PDF of enquiry records. createReport prepares the folders and the output
 * file, writes a title, then embeds the table that createDataTable fills from the enquiry database
 * for the given clause. The clause is handed unchanged to fetchAllEnquiryDetails, and each run
 * replaces the same Enquiry.pdf.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;

import com.mivitra.db.EnquiryRegisterDbAdapter;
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

public class EnquiryReportPDF
{

	public Context context;
	public EnquiryReportPDF(Context context) {
		this.context=context;
	}
	
	/**
	 * Ten header cells go in first, then exactly ten cells for each cursor row, so every row lines
	 * up under its header; an empty cursor leaves a table with only the header. The widths are
	 * relative weights that add up to 9.3, so the ID column gets 0.5/9.3, about 5.4% of the page
	 * width.
	 */
	public PdfPTable createDataTable(String clause) throws DocumentException 
	{
		float col_width[]={(float) 0.5,(float) 1,(float) 1,(float) 1.2,(float) 1.2,(float) 1,(float) 1,(float) 0.5,(float) 1,(float) 0.9};
		PdfPTable table = new PdfPTable(10);
		table.setWidths(col_width);
		
		table.setWidthPercentage(100);
		table.addCell("ID");
		table.addCell("Student Name");
		table.addCell("Mobile No.");
		table.addCell("Address");
		table.addCell("Ref.");
		table.addCell("For");
		table.addCell("Batch");
		table.addCell("Status");
		table.addCell("Comments");
		table.addCell("Date");
		
		
		
		EnquiryRegisterDbAdapter db=new EnquiryRegisterDbAdapter(context);
		db.open();
		Cursor cursor=db.fetchAllEnquiryDetails(clause);
		
		
		
		while(cursor.moveToNext())
		{
			
			table.addCell(cursor.getString(cursor.getColumnIndex("enquiry_id")));
			table.addCell(cursor.getString(cursor.getColumnIndex("student_name")));
			table.addCell(cursor.getString(cursor.getColumnIndex("student_mobile")));
			table.addCell(cursor.getString(cursor.getColumnIndex("student_address")));
			table.addCell(cursor.getString(cursor.getColumnIndex("enquiry_reference")));
			table.addCell(cursor.getString(cursor.getColumnIndex("enquiry_topic")));
			table.addCell(cursor.getString(cursor.getColumnIndex("enquiry_category")));
			table.addCell(cursor.getString(cursor.getColumnIndex("enquiry_status")));
			table.addCell(cursor.getString(cursor.getColumnIndex("enquiry_comments")));
			table.addCell(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("enquiry_date")),context));
			
		}
		// The cursor and the adapter are released only after every row has been copied into the
		// table, so the table returned no longer depends on the database.
		cursor.close();
		db.close();
		return table;
	}
	
	public File createReport(String clause) throws DocumentException, FileNotFoundException 
	{
		// mkdir creates a single level, so TCMS, then Reports, then the leaf folder are made in
		// that order; a folder that already exists is left as it is. The enquiry file goes in
		// Reports/Expense Reports.
		File tcmsDir=new File(GetPath.MainDir(context) + "/TCMS");
		tcmsDir.mkdir();
		File mainDires=new File(GetPath.MainDir(context) + "/TCMS/Reports");
		mainDires.mkdir();
		File dest=new File(GetPath.MainDir(context) + "/TCMS/Reports/Expense Reports");
		dest.mkdir();
		File myFile = new File(dest, "Enquiry"+".pdf");
		// The file name is fixed, so an existing Enquiry.pdf is overwritten.
		FileOutputStream fOut = new FileOutputStream(myFile);
		
		Document document = new Document();
		// Rotating A4 gives a landscape page, and it is set before open so the first page already
		// uses it.
		document.setPageSize(PageSize.A4.rotate()); 
		PdfWriter.getInstance(document, fOut);
		document.open();
		
		document.add(new Paragraph("Enquiry Report"));
		document.add(new Paragraph(" "));
		document.add(new Paragraph("Data Table"));
		document.add(new Paragraph(" "));
		
		document.add(createDataTable(clause));
		
		document.close();
		
	return myFile;
	
	}
	
}

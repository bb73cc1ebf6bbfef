/*
 * Writes an expense PDF for one category and date range. createReport creates the folders and
 * Expense.pdf, prints the filter values, then adds the table from createDataTable. That method's
 * loop also sums the amounts into the total field, which the closing line prints. createDataTable
 * has to run before total is read, and the order of calls inside createReport ensures this.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;

import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.util.GetPath;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ExpenseReportPDF
{

	public Context context;
	
 	
 	/**
 	 * Holds the running sum of expense_amount over the most recently built table; each
 	 * createDataTable call resets it to 0 first.
 	 */
 	public double total=0;
 	public   ExpenseReportPDF(Context context) {
		this.context=context;
		
	}
	
	public PdfPTable createDataTable(String category,String dateFrom,String dateTo) throws DocumentException 
	{
		float col_width[]={(float) 0.5,(float) 1,(float) 1, (float) 1,(float) 0.7,(float) 1,(float) 1.5};
		PdfPTable table = new PdfPTable(7);
		table.setWidths(col_width);
		
		table.setWidthPercentage(100);
		table.addCell("ID");
		table.addCell("Expense Name");
		table.addCell("Category");
		table.addCell("Remarks");
		table.addCell("Amount");
		table.addCell("Date");
		table.addCell("Entry Date/Time");
		
		
		

		
		ExpenseDetailDbAdapter db=new ExpenseDetailDbAdapter(context);
		db.open();
		
		Cursor cursor;
		// Any category text that contains "All Cate" uses the two-argument query, which has no
		// category filter; every other value is passed as the category to the three-argument
		// overload.
		if (category.contains("All Cate")) 
		{
			cursor=db.showExpenseDetailsDate(dateFrom, dateTo);
		}
		else
		{
			cursor=db.showExpenseDetailsDate(category, dateFrom, dateTo);
		}
		
		total=0;
		while(cursor.moveToNext())
		{
			table.addCell(cursor.getString(cursor.getColumnIndex("expense_id")));
			table.addCell(cursor.getString(cursor.getColumnIndex("expense_name")));
			table.addCell(cursor.getString(cursor.getColumnIndex("expense_category_name")));
			table.addCell(cursor.getString(cursor.getColumnIndex("expense_remarks")));
			String amount=cursor.getString(cursor.getColumnIndex("expense_amount"));
			// Each amount string is parsed as a double; for example, rows of 250 and 99.5 make
			// total 349.5. A null or non-numeric amount throws an exception, and the report is not
			// completed.
			total=total+ Double.parseDouble(amount);
			table.addCell(amount);
			table.addCell(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("expense_date")),context));
			table.addCell(MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("expense_add_datetime")),context));
		}
		cursor.close();
		db.close();
		return table;
	}
	
	public File createReport(String category,String userId,String dateFrom,String dateTo) throws DocumentException, FileNotFoundException 
	{
		File tcmsDir=new File(GetPath.MainDir(context) + "/TCMS");
		tcmsDir.mkdir();
		File mainDires=new File(GetPath.MainDir(context) + "/TCMS/Reports");
		mainDires.mkdir();
		File dest=new File(GetPath.MainDir(context) + "/TCMS/Reports/Expense Reports");
		dest.mkdir();
		// The file uses the same Reports/Expense Reports folder as the enquiry report, and an
		// earlier Expense.pdf is overwritten.
		File myFile = new File(dest, "Expense"+".pdf");
		FileOutputStream fOut = new FileOutputStream(myFile);
		
		Document document = new Document();
		PdfWriter.getInstance(document, fOut);
		document.open();
		
		document.add(new Paragraph("Expense Report"));
		document.add(new Paragraph("Categories : "+category));
		document.add(new Paragraph("Date From : "+MyFunctions.formatDateApp(dateFrom, context)));
		document.add(new Paragraph("Date To : "+MyFunctions.formatDateApp(dateTo, context)));
		
		document.add(new Paragraph(" "));
		document.add(new Paragraph("Data Table"));
		// The table is added before the total line, so the sum printed there already covers every
		// row.
		document.add(createDataTable(category,dateFrom,dateTo));
		document.add(new Paragraph("Total Amount : "+total));
		
		document.close();
		
	return myFile;
	
	}
	
}

/*
 * Writes a deposit history PDF for one student over a date range to FeesHistory.pdf in the earning
 * reports folder, replacing any earlier copy. createReport creates the folders, draws a logo and
 * the academy header from preferences, and prints the student name and date range. It then calls
 * createDataTable, which queries the fee register for that student and range and builds a
 * nine-column table. createDataTable also accumulates totalAmount, which createReport prints after
 * the table, so that line depends on the table being built first.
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

public class FeesHistoryReportPDF {


    private static Font smallFont = new Font(Font.FontFamily.HELVETICA,18);
    private static Font catFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);

    /**
     * Sum of amount minus discount over the rows of the last createDataTable call; reset to 0.0 at
     * its start.
     */
    public double totalAmount = 0.0;
    /**
     * studID, fromDate and toDate go straight to showStudentFeesDetailsDate, which selects the
     * rows. The table gets nine header cells, then nine cells per fee record, in that order.
     */
    public  PdfPTable createDataTable(String studID,String fromDate,String toDate)
            throws  DocumentException {


        PdfPTable table = new PdfPTable(9);
        // Widths sum to 8.2, so ID gets 0.5/8.2, about 6% of the width, while Mode and Remarks
        // each get 1.3/8.2, about 16%.
        float[] columnWidths = new float[] {0.5f, 0.9f,0.9f,0.8f,0.7f,0.8f,1.3f,1.3f,1.0f};
        table.setWidths(columnWidths);
        table.setWidthPercentage(100);


        table.addCell("ID");
        table.addCell("Fess From");
        table.addCell("Fees To");
        table.addCell("Amount");
        table.addCell("Discount");
        table.addCell("Final");
        table.addCell("Mode");
        table.addCell("Remarks");
        table.addCell("Entry Date/Time");


        FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(context);
        feesRegisterDbAdapter.open();
        Cursor cursor = feesRegisterDbAdapter.showStudentFeesDetailsDate(studID,fromDate,toDate);

        // Reset so that building a second report on the same object starts its total from zero.
        totalAmount = 0.0;

        while (cursor.moveToNext()) {

            // Columns are looked up by name with getColumnIndex, so the query's column order
            // doesn't matter.
            String f_id = cursor.getString(cursor.getColumnIndex("fees_id"));
            String f_from_date = cursor.getString(cursor.getColumnIndex("fees_from_date"));
            String f_to_date = cursor.getString(cursor.getColumnIndex("fees_to_date"));
            String amount = cursor.getString(cursor.getColumnIndex("amount"));
            String discount = cursor.getString(cursor.getColumnIndex("discount"));
            // amount and discount must hold numeric text: parseDouble throws on empty, null or
            // non-numeric values, which ends the report with an exception.
            Double discountValue = Double.parseDouble(discount);
            // For example, amount 1500 and discount 200 add 1300.0 to totalAmount and show Final
            // as 1300.0. The Amount and Discount cells show the stored strings unchanged.
            totalAmount = totalAmount + Double.parseDouble(amount) - discountValue;
            Double finalAmount = Double.parseDouble(amount) - discountValue;
            String payment_mode = cursor.getString(cursor.getColumnIndex("payment_mode"));
            String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
            String added = cursor.getString(cursor.getColumnIndex("added_datetime"));


            // Nine cells in header order: id, fee period start and end, amount, discount, final,
            // mode, remarks, entry time.
            table.addCell(f_id);


            table.addCell(MyFunctions.formatDateApp(f_from_date,context));

            table.addCell(MyFunctions.formatDateApp(f_to_date,context));

            table.addCell(amount);

            table.addCell(discount);

            table.addCell(""+finalAmount);

            table.addCell(payment_mode);

            table.addCell(remarks);

            // The entry column goes through formatDateTimeApp, while the fee period columns use
            // formatDateApp.
            table.addCell(MyFunctions.formatDateTimeApp(added,context));

        }
        // Cursor and adapter are released before the table is returned; the table keeps only the
        // strings already added.
        cursor.close();
        feesRegisterDbAdapter.close();

        return table;

    }

    /**
     * studentName is only printed. studID selects the rows, and fromDate and toDate both filter
     * the query and appear on the page. Returns the written file, and throws FileNotFoundException
     * if it can't be opened.
     */
    public File createReport(String studentName,String studID,String fromDate,String toDate) throws DocumentException, FileNotFoundException {
        // Folders are made one level per mkdir, since mkdir won't create a missing parent; the
        // results are ignored, so existing folders are fine.
        File file = new File(GetPath.MainDir(context)+"/TCMS");
        file.mkdir();

        File file2 = new File(GetPath.MainDir(context)+"/TCMS/Reports");
        file2.mkdir();

        File file3 = new File(GetPath.MainDir(context)+"/TCMS/Reports/Earning Reports");
        file3.mkdir();

        File file4 = new File(file3,"FeesHistory.pdf");
        // Opening the stream truncates any earlier FeesHistory.pdf.
        FileOutputStream fileOutputStream = new FileOutputStream(file4);

        Document document = new Document();

        // Binding the document to the output stream must happen before document.open().
        PdfWriter.getInstance(document,fileOutputStream);



        document.open();

        // Null when the bundled logo isn't on the classpath, which the else-if below checks.
        URL url = this.getClass().getResource("/res/drawable/logo.png");


        File file6 = new File(GetPath.MainDir(context)+"/TCMS/Academy");
        File imageFile = new File(file6,"academy.jpg");
        Image image = null;

        // use the academy's own logo if one was saved, else the bundled one
        if (imageFile.exists()){
            try {
                image = Image.getInstance(imageFile.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An unreadable academy.jpg falls back to the bundled logo; with neither, no logo is drawn.
        if (image != null) {
            // 50x50 points placed 35 from the left and 750 up, near the top of the default A4
            // page, outside the text flow.
            image.scaleAbsolute(50f,50f);
            image.setAbsolutePosition(35f,750f);
            document.add(image);
        } else if (url != null) {
            try {
                image = Image.getInstance(url);
                image.scaleAbsolute(50f,50f);
                image.setAbsolutePosition(35f,750f);
                document.add(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        PdfPTable table0 = new PdfPTable(1);
        table0.setWidthPercentage(100);

        // The academy name uses the 20-point bold catFont1; a missing preference prints as an
        // empty line.
        PdfPCell cell1 = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont1));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setBorder(Rectangle.NO_BORDER);
        table0.addCell(cell1);

        PdfPCell cell2 = new PdfPCell(new Phrase("Address : " + preferences.getString("user_academy_address", "")+"\nEmail : "+preferences.getString("use_mail", "")));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell2.setBorder(Rectangle.NO_BORDER);
        table0.addCell(cell2);

        PdfPCell cell3 = new PdfPCell(new Phrase("Contact Number : " + preferences.getString("user_mobile", "")));
        cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell3.setBorder(Rectangle.NO_BORDER);
        table0.addCell(cell3);

        document.add(table0);

        Paragraph paragraph = new Paragraph(new Paragraph(" ",subFont));
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);


        // A grey borderless single-cell table at full width makes the shaded title bar.
        PdfPCell titleCell = new PdfPCell(new Phrase("Deposit Report", catFont));
        titleCell.setBackgroundColor(new BaseColor(226, 226, 226));
        titleCell.setBorder(Rectangle.NO_BORDER);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        PdfPTable headingTable = new PdfPTable(1);
        headingTable.setWidthPercentage(100);
        headingTable.addCell(titleCell);
        document.add(headingTable);


        // The same blank paragraph object is reused for spacing.
        document.add(paragraph);

        document.add(new Paragraph("Student Name : "+studentName));
        document.add(new Paragraph("Date From : "+ MyFunctions.formatDateApp(fromDate,context)));
        document.add(new Paragraph("Date To : "+ MyFunctions.formatDateApp(toDate,context)));


        document.add(new Paragraph(" "));
        document.add(new Paragraph("Data Table"));
        // Must precede the total line, because it recomputes totalAmount.
        document.add(createDataTable(studID,fromDate,toDate));
        document.add(new Paragraph("Total Amount : "+totalAmount));




        // Closing finishes the PDF and closes the stream; without it the file is incomplete.
        document.close();
        return file4;
    }

    public Context context;
    public SharedPreferences preferences;

    /**
     * Keeps the context for the adapter and paths, and opens the private preferences store that
     * supplies the header values.
     */
    public FeesHistoryReportPDF(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * Page event whose onEndPage frames a page with two rectangles, once it is attached to a
     * writer with setPageEvent.
     */
    public class RedBorder extends PdfPageEventHelper {
        // draws a double black border around each page
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();
            // Outer frame 10 points in from each edge; on A4 (595x842) it runs from (10,10) to
            // (585,832).
            Rectangle rect1 = new Rectangle(10, 10, document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 10);
            rect1.setBorder( Rectangle.BOX);
            rect1.setBorderWidth(1);
            rect1.setBorderColor(BaseColor.BLACK);
            rect1.setUseVariableBorders(true);
            cb.rectangle(rect1);

            // Inner frame 4 points inside the outer, making the double line.
            Rectangle rect2 = new Rectangle(14, 14, document.getPageSize().getWidth() - 14, document.getPageSize().getHeight() - 14);
            rect2.setBorder( Rectangle.BOX);
            rect2.setBorderWidth(1);
            rect2.setBorderColor(BaseColor.BLACK);
            rect2.setUseVariableBorders(true);
            cb.rectangle(rect2);
        }

    }



}

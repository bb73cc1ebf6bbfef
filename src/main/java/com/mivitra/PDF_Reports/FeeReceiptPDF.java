/*
 * Produces a one-receipt PDF for a single fee record, overwriting FeeReceipt.pdf in the earning
 * reports folder. createReport first calls GetFeesInfo, which loads the record into public
 * instance fields and computes netAmount. The receipt text is then built from those fields, so
 * they must be filled before any text is assembled. The page holds a logo, a three-column header
 * of academy details from preferences, a shaded title, the receipt sentence, the net amount and an
 * optional signature image. The RedBorder event frames every page.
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

public class FeeReceiptPDF {


    private static Font smallFont = new Font(Font.FontFamily.HELVETICA,18);
    private static Font catFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7,Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);



    /**
     * Filled by GetFeesInfo and read when the receipt text is built. They start as null, and if a
     * later id matches no row they keep the previous record's values.
     */
    public String studentId,studentName,batchName,feesFromDate,feesToDate,remarks,paymentMode,addedDateTime;


    /**
     * Reads the fee row for feesId by column name; if several rows come back, the loop keeps the
     * last one's values. The cursor and adapter are closed before netAmount is derived from the
     * stored strings.
     */
    public void GetFeesInfo(String feesId){
        FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(context);
        feesRegisterDbAdapter.open();
        Cursor cursor = feesRegisterDbAdapter.fetchFeesDetailsID(feesId);
        while (cursor.moveToNext()) {
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            batchName = cursor.getString(cursor.getColumnIndex("batch_name"));
            amount = cursor.getString(cursor.getColumnIndex("amount"));
            discount = cursor.getString(cursor.getColumnIndex("discount"));
            feesFromDate = cursor.getString(cursor.getColumnIndex("fees_from_date"));
            feesToDate = cursor.getString(cursor.getColumnIndex("fees_to_date"));
            paymentMode = cursor.getString(cursor.getColumnIndex("payment_mode"));
            remarks = cursor.getString(cursor.getColumnIndex("remarks"));
            addedDateTime = cursor.getString(cursor.getColumnIndex("added_datetime"));
        }
        cursor.close();
        feesRegisterDbAdapter.close();
        // "0" prefix keeps empty values parseable
        netAmount = Double.parseDouble("0"+amount) - Double.parseDouble("0"+discount);
    }
    public double total = 0.0;
    /**
     * amount and discount start as empty strings so the "0"-prefixed parse in GetFeesInfo sees "0"
     * and gives 0.0. For example, "1500" and "200" parse as 01500 and 0200, giving netAmount
     * 1300.0.
     */
    public String amount = "", discount = "";
    public double netAmount = 0.0;

    /**
     * Returns the written FeeReceipt.pdf. The folders are made one mkdir per level, since mkdir
     * won't create missing parents.
     */
    public File createReport(String feesId) throws DocumentException, FileNotFoundException {
        File file = new File(GetPath.MainDir(context)+"/TCMS");
        file.mkdir();

        File file2 = new File(GetPath.MainDir(context)+"/TCMS/Reports");
        file2.mkdir();

        File file3 = new File(GetPath.MainDir(context)+"/TCMS/Reports/Earning Reports");
        file3.mkdir();

        // Must run before anything below, which reads studentName, netAmount, the dates and the
        // other fields it sets.
        GetFeesInfo(feesId);

        File file4 = new File(file3,"FeeReceipt.pdf");
        // Opening the stream truncates the previous receipt, so only the latest one is kept on
        // disk.
        FileOutputStream fileOutputStream = new FileOutputStream(file4);

        Document document = new Document();

        PdfWriter writer = PdfWriter.getInstance(document,fileOutputStream);
        // Registered before open() and before any content, so the first page is framed too.
        writer.setPageEvent(new RedBorder());



        document.open();

        // Null when the bundled logo isn't on the classpath; the else-if below relies on that.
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
            // 50x50 points, 35 from the left and 750 up from the bottom, near the top of the
            // default A4 page. Being absolutely placed, it doesn't push the header down.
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






        // Widths 0.4:2:0.6 (total 3.0) give the centre column two thirds of the width, spanning
        // from about 13% to 80% across. Each header line is an empty cell0, the text, then cell0
        // again, keeping the text in that middle column.
        PdfPTable table0 = new PdfPTable(3);
        float[] columnWidths0 = new float[] {0.4f, 2f,0.6f};
        table0.setWidths(columnWidths0);
        table0.setWidthPercentage(100);

        PdfPCell cell0 = new PdfPCell(new Phrase("", catFont));
        cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell0.setBorder(Rectangle.NO_BORDER);
        PdfPCell cell1 = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1.setBorder(Rectangle.NO_BORDER);
        // The same cell0 object is added six times; addCell takes a copy of the cell it is given,
        // so one blank cell serves every side slot.
        table0.addCell(cell0);
        table0.addCell(cell1);
        table0.addCell(cell0);

        PdfPCell cell2 = new PdfPCell(new Phrase("Address : " + preferences.getString("user_academy_address", "")+"\nEmail : "+preferences.getString("use_mail", "")));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell2.setBorder(Rectangle.NO_BORDER);
        table0.addCell(cell0);
        table0.addCell(cell2);
        table0.addCell(cell0);

        PdfPCell cell3 = new PdfPCell(new Phrase("Contact Number : " + preferences.getString("user_mobile", "")));
        cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell3.setBorder(Rectangle.NO_BORDER);
        table0.addCell(cell0);
        table0.addCell(cell3);
        table0.addCell(cell0);

        document.add(table0);

        // This one blank paragraph is added again below whenever vertical spacing is needed.
        Paragraph paragraph = new Paragraph(new Paragraph(" ",subFont));
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);


        // A grey (226,226,226) background on a borderless, full-width, one-cell table makes the
        // shaded title bar.
        PdfPCell titleCell = new PdfPCell(new Phrase("Fee Receipt", catFont));
        titleCell.setBackgroundColor(new BaseColor(226, 226, 226));
        titleCell.setBorder(Rectangle.NO_BORDER);
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        PdfPTable headingTable = new PdfPTable(1);
        headingTable.setWidthPercentage(100);
        headingTable.addCell(titleCell);
        document.add(headingTable);


        document.add(paragraph);

        // The receipt number printed is the fees id passed in, not a separate counter.
        document.add(new Paragraph(new Phrase("Receipt Number : "+feesId, catFont)));
        document.add(new Paragraph(new Phrase("Date : "+ MyFunctions.formatDateApp(addedDateTime,context), catFont)));

        document.add(paragraph);


        // The sentence prints netAmount, amount minus discount, not the stored amount. A 1500 fee
        // with a 200 discount therefore reads "of amount 1300.0".
        document.add(new Paragraph(new Phrase("Received with thanks from " + studentName+", Student ID : "+studentId+ " of amount "+netAmount +" Only by "+paymentMode+", Remarks : "+remarks+" as account of "+batchName + ", From Date : "+ MyFunctions.formatDateApp(feesFromDate,context)+" To Date : "+ MyFunctions.formatDateApp(feesToDate,context) , catFont)));

        document.add(paragraph);
        // Java's double text plus "/-", for example 1300.0/-.
        document.add(new Paragraph(new Phrase("Amount : "+netAmount+"/-", catFont)));


        File file7 = new File(GetPath.MainDir(context)+"/TCMS/Academy");
        File imageFile2 = new File(file7,"sign.png");
        Image image2 = null;

        // saved signature image, if any
        if (imageFile2.exists()){

            try {
                image2 = Image.getInstance(imageFile2.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Scaled to 150x50 points with no absolute position, so unlike the logo it flows right
            // after the amount line.
            image2.scaleAbsolute(150f,50f);
            document.add(image2);
        }else{

            // With no signature file, a blank line keeps a gap above the signature caption.
            document.add(paragraph);

        }

        // Printed in both branches, under the signature image or the blank gap.
        document.add(new Paragraph(new Phrase("Received By Signature " , catFont)));



        // Closing finishes the PDF and the output stream; the file is incomplete until this runs.
        document.close();
        return file4;
    }

    public Context context;
    public SharedPreferences preferences;

    /**
     * Keeps the context for the adapter and file paths, and opens the private preferences store
     * that feeds the header.
     */
    public FeeReceiptPDF(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * Page event run as each page ends; createReport attaches an instance before opening the
     * document.
     */
    public class RedBorder extends PdfPageEventHelper {
        // draws a double black border around each page
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();
            // Outer frame 10 points in from every edge; on A4 (595x842) that is (10,10) to
            // (585,832).
            Rectangle rect1 = new Rectangle(10, 10, document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 10);
            rect1.setBorder( Rectangle.BOX);
            rect1.setBorderWidth(1);
            rect1.setBorderColor(BaseColor.BLACK);
            rect1.setUseVariableBorders(true);
            cb.rectangle(rect1);

            // Inner frame 4 points inside the outer one, giving the double line.
            Rectangle rect2 = new Rectangle(14, 14, document.getPageSize().getWidth() - 14, document.getPageSize().getHeight() - 14);
            rect2.setBorder( Rectangle.BOX);
            rect2.setBorderWidth(1);
            rect2.setBorderColor(BaseColor.BLACK);
            rect2.setUseVariableBorders(true);
            cb.rectangle(rect2);
        }

    }


}

/*
 * Writes a student's attendance over a date range as a PDF and returns the file. createReport lays
 * out the logo and academy header from the "TuitionClassManagementSystem" preferences, then plain
 * paragraphs for student ID, name and the formatted date range. It then adds the table from
 * createDataTable, filled from AttendanceRegisterDbAdapter. RedBorder is registered before the
 * document opens, so every page gets a double frame. The output is always Attendance.pdf in
 * "Earning Reports", so each call replaces the previous one.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivitra.db.AttendanceRegisterDbAdapter;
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
import java.io.OutputStream;
import java.net.URL;

public class AttendanceReportPDF {
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,
            Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);

    public double total = 0.0;

    //sharedPreferences to get academy name and address and other details
    public SharedPreferences preferences;

    public Context context;

    public AttendanceReportPDF(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    // Builds the report PDF and returns the written file
    public File createReport(String studentName, String studentId, String startDate, String endDate) throws DocumentException,
            FileNotFoundException {

        // Each folder level is made separately because mkdir does not create parents. If "Earning
        // Reports" still does not exist, opening the output stream throws FileNotFoundException.
        new File(GetPath.MainDir(context) + "/TCMS").mkdir();
        new File(GetPath.MainDir(context) + "/TCMS/Reports").mkdir();
        File dir = new File(GetPath.MainDir(context) + "/TCMS/Reports/Earning Reports");
        dir.mkdir();
        File file = new File(dir, "Attendance.pdf");

        OutputStream output = new FileOutputStream(file);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, output);
        // Registered before open() so the first page is framed as well as later ones.
        writer.setPageEvent(new RedBorder());
        document.open();

        // Bundled logo looked up on the classpath. It is null when the resource is absent, and
        // then only academy.jpg can supply a logo.
        URL path = getClass().getResource("/res/drawable/logo.png");

        /** Use the academy image if present, else the bundled logo **/
        File dir_academy = new File(GetPath.MainDir(context) + "/TCMS/Academy");

        File file_academy_img = new File(dir_academy, "academy.jpg");

        Image image = null;
        if (file_academy_img.exists()) {
            try {
                image = Image.getInstance(file_academy_img.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An unreadable academy.jpg falls back to the bundled logo; with neither, no logo is drawn.
        if (image != null) {
            // On iText's default A4 page, the 50-point square at (35, 750) sits top-left with its
            // upper edge at 800 points.
            image.scaleAbsolute(50, 50);
            image.setAbsolutePosition(35, 750);

            document.add(image);
        } else if (path != null) {
            try {
                image = Image.getInstance(path);
                image.scaleAbsolute(50, 50);
                image.setAbsolutePosition(35, 750);
                document.add(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Phrase(preferences.getString("user_academy_name",""), catFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);


        // Address and email share one centred cell, separated by a newline; the email is read from
        // the "use_mail" key.
        PdfPCell cellStudent = new PdfPCell(new Phrase("Address : "+preferences.getString("user_academy_address","")+
                "\nEmail : "+preferences.getString("use_mail","")));
        cellStudent.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellStudent.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cellStudent);

        PdfPCell cellContact = new PdfPCell(new Phrase("Contact Number : "+preferences.getString("user_mobile","")));
        cellContact.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellContact.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cellContact);


        document.add(table);

        // A blank 19-point paragraph used as a vertical gap between the header table and the
        // report text.
        Paragraph newPara2 = new Paragraph("  ", subFont);
        Paragraph preface = new Paragraph(newPara2);
        preface.setAlignment(Element.ALIGN_CENTER);
        document.add(preface);

        Paragraph paragraph = new Paragraph("Attendance Report");
        document.add(paragraph);

        Paragraph paragraph1 = new Paragraph("Student ID : "+studentId);
        document.add(paragraph1);

        Paragraph paragraph1_1 = new Paragraph("Student Name : "+studentName);

        document.add(paragraph1_1);


        // Only the displayed dates are formatted; createDataTable receives the raw startDate and
        // endDate for its query.
        Paragraph paragraph2 = new Paragraph("Date From : "+MyFunctions.formatDateApp(startDate,context));
        document.add(paragraph2);

        Paragraph paragraph3 = new Paragraph("Date To : "+MyFunctions.formatDateApp(endDate,context));
        document.add(paragraph3);


        Paragraph paragraph5 = new Paragraph(" ");
        document.add(paragraph5);

        Paragraph paragraph6 = new Paragraph("Data Table");
        document.add(paragraph6);


        // The table is added last, so the student and date lines always print before any
        // attendance rows.
        document.add(createDataTable(studentId,startDate,endDate));


        document.close();

        return file;
    }


    /** For border **/
    public class RedBorder extends PdfPageEventHelper {
        /**
         * Draws two 1-point black frames at the end of each page, inset 10 and 14 points. On A4
         * (595 by 842) they span 10..585 by 10..832 and 14..581 by 14..828, a 4-point gap that
         * reads as a double line.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();

            float width;
            float height;

            width = document.getPageSize().getWidth() - 10;
            height = document.getPageSize().getHeight() - 10;
            Rectangle rect;
            // Rectangle takes the lower-left and upper-right corners, so page width or height
            // minus the inset is the far corner.
            rect = new Rectangle(10, 10, width, height);


            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(1f);
            rect.setBorderColor(BaseColor.BLACK);
            rect.setUseVariableBorders(true);
            cb.rectangle(rect);

            float widthNew;
            float heightNew;

            widthNew = document.getPageSize().getWidth() - 14;
            heightNew = document.getPageSize().getHeight() - 14;
            Rectangle rectNew;
            rectNew = new Rectangle(14, 14, widthNew, heightNew);


            rectNew.setBorder(Rectangle.BOX);
            rectNew.setBorderWidth(1f);
            rectNew.setBorderColor(BaseColor.BLACK);
            rectNew.setUseVariableBorders(true);
            cb.rectangle(rectNew);
        }
    }

    /**
     * Builds a header row, then one row per attendance record, numbered from 1. Cells wrap every
     * six, so each loop pass must add exactly six cells or later rows shift. With no records in
     * the range, only the header is returned.
     */
    public PdfPTable createDataTable(String studentId,String dateFrom,String dateTo) throws DocumentException {

        PdfPTable table = new PdfPTable(6);
        // The widths sum to 6.4; the serial column gets 0.5 of that, about 8%, while name and
        // entry time get the widest share.
        table.setWidths(new float[]{0.5f,1.5f,1.0f,0.9f,1.0f,1.5f});
        table.setWidthPercentage(100);

        // add header row
        table.addCell("S.N");
        table.addCell("Student Name");
        table.addCell("Batch Name");
        table.addCell("Status");
        table.addCell("Date");
        table.addCell("Entry Date/Time");

        AttendanceRegisterDbAdapter adapter =new AttendanceRegisterDbAdapter(context);
        adapter.open();

        // The cursor must contain student_name, batch_name, status, date and added_datetime. A
        // missing column gives index -1, and getString then throws.
        Cursor cursor = adapter.showAttendanceDetailsDate(studentId,dateFrom,dateTo);
        int index = 1;
        while(cursor.moveToNext()){
            table.addCell(""+index);
            table.addCell(cursor.getString(cursor.getColumnIndex("student_name")));
            table.addCell(cursor.getString(cursor.getColumnIndex("batch_name")));
            table.addCell(cursor.getString(cursor.getColumnIndex("status")));
            // The date goes through formatDateApp and the entry timestamp through
            // formatDateTimeApp, so the two columns are formatted separately.
            table.addCell(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("date")),context));
            table.addCell(MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("added_datetime")),context));


            index ++;
        }

        // The cursor is closed before its adapter, and both only after all rows have been copied
        // into the table.
        cursor.close();
        adapter.close();

        return table;
    }
}

/*
 * Builds a one-day attendance PDF for a batch and returns the written file. createReport prepares
 * the folders and opens an iText Document on a FileOutputStream, with a RedBorder page event
 * registered. It then adds a logo, a centred academy header read from SharedPreferences and the
 * title lines. Last comes the table that createDataTable fills from
 * AttendanceRegisterDbAdapter.showAttendanceDetails. createDataTable opens and closes its own
 * adapter, so it also works when called on its own.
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
import java.net.URL;

public class DayAttendanceReportPDF {

    private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18.0f);
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20.0f, Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19.0f);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15.0f);
    private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13.0f);
    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);
    public double totalAmount = 0;

    public Context context;
    public SharedPreferences preferences;

    public DayAttendanceReportPDF(Context context) {
        this.context = context;
        // createReport builds its header from this preferences file; a missing key yields an empty
        // string, so that header line prints only its label.
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    public PdfPTable createDataTable(String batchId, String date) throws DocumentException {

        PdfPTable table = new PdfPTable(4);
        // The widths are relative weights that sum to 3.4, so S.N gets .5/3.4, about 15% of the
        // page-wide table, and the ID and name columns get about 29% each.
        table.setWidths(new float[]{.5f, 1, 1, .9f});
        table.setWidthPercentage(100);

        PdfPCell c1;

        // The four cells here form the header row; each data row below must also add exactly four
        // cells or later cells shift into the wrong column.
        c1 = new PdfPCell(new Phrase("S.N"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Student ID"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Student Name"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Status"));
        table.addCell(c1);

        AttendanceRegisterDbAdapter db = new AttendanceRegisterDbAdapter(context);
        db.open();
        Cursor cur = db.showAttendanceDetails(batchId, date);
        // i is the printed serial number and only advances for rows that are kept, so if the
        // middle one of three rows is skipped, the other two are numbered 1 and 2.
        int i = 1;
        while (cur.moveToNext()) {

            // The query's columns are read by position, so id must stay at index 0, name at 1 and
            // status at 5; prefixing "" turns a null column into the text "null".
            String student_id = "" + cur.getString(0);
            String student_name = "" + cur.getString(1);
            String roll_no = "" + cur.getString(2);
            String mobile_no = "" + cur.getString(3);
            String added_datetime = "" + cur.getString(4);
            String work_status = "" + cur.getString(5);
            // skip students without a recorded status
            if (work_status.equals("null")) {
                continue;
            }
            c1 = new PdfPCell(new Phrase("" + i));
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase(student_id));
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase(student_name));
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase(work_status));
            table.addCell(c1);

            i++;
        }
        cur.close();
        db.close();
        return table;
    }

    public File createReport(String batchName, String batchId, String date) throws DocumentException, FileNotFoundException {

        // File.mkdir creates one level only, so each parent is made first; for a folder that
        // already exists it returns false, and that result is not checked.
        File dest_dir_file = new File(GetPath.MainDir(context) + "/TCMS");
        dest_dir_file.mkdir();
        dest_dir_file = new File(GetPath.MainDir(context) + "/TCMS/Reports");
        dest_dir_file.mkdir();

        File destinationDir = new File(GetPath.MainDir(context) + "/TCMS/Reports/Earning Reports");
        destinationDir.mkdir();

        // The file name is fixed and FileOutputStream truncates an existing file, so each report
        // overwrites the previous attendance PDF.
        destinationDir = new File(destinationDir, "Attendance.pdf");

        FileOutputStream fileOutputStream = new FileOutputStream(destinationDir);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
        // The event is set before open so that onEndPage draws the frame on every page, the first
        // included.
        writer.setPageEvent(new RedBorder());
        document.open();

        URL url = getClass().getResource("/res/drawable/logo.png");
        Image img = null;
        File img_folder = new File(GetPath.MainDir(context) + "/TCMS/Academy");
        File img_file = new File(img_folder, "academy.jpg");
        if (img_file.exists()) {
            try {
                img = Image.getInstance(img_file.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An unreadable academy.jpg falls back to the bundled logo; with neither, no logo is drawn.
        if (img != null) {
            // The logo is scaled to 50 x 50 points with its lower-left corner at (35, 750), near
            // the top-left corner of the default A4 page.
            img.scaleAbsolute(50, 50);
            img.setAbsolutePosition(35, 750);
            document.add(img);
        } else if (url != null) {
            try {
                img = Image.getInstance(url);
                img.scaleAbsolute(50, 50);
                img.setAbsolutePosition(35, 750);
                document.add(img);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        PdfPTable new_content_table = new PdfPTable(1);
        PdfPCell cell;

        new_content_table.setWidthPercentage(100);
        cell = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        new_content_table.addCell(cell);

        cell = new PdfPCell(new Phrase("Address : " + preferences.getString("user_academy_address", "") + "\nEmail : " + preferences.getString("use_mail", "")));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        new_content_table.addCell(cell);

        cell = new PdfPCell(new Phrase("Contact Number : " + preferences.getString("user_mobile", "")));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        new_content_table.addCell(cell);

        document.add(new_content_table);

        Paragraph p = new Paragraph(new Paragraph("  ", subFont));
        p.setAlignment(Element.ALIGN_CENTER);
        document.add(p);

        document.add(new Paragraph("Attendance Report"));
        document.add(new Paragraph("Batch Name : " + batchName));
        document.add(new Paragraph("Date : " + MyFunctions.formatDateApp(date, context)));
        document.add(new Paragraph("Data Table"));
        // The table is built only now, while the document is open, and its rows flow onto further
        // pages when they overflow.
        document.add(createDataTable(batchId, date));

        document.close();
        return destinationDir;
    }

    public class RedBorder extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            PdfContentByte cb = writer.getDirectContent();

            // The corners come from the page size; on A4 (595 x 842) the outer box spans (10,10)
            // to (585,832) and the inner one (14,14) to (581,828).
            float x = document.getPageSize().getWidth() - 10;
            float y = document.getPageSize().getHeight() - 10;

            float x2 = document.getPageSize().getWidth() - 14;
            float y2 = document.getPageSize().getHeight() - 14;

            Rectangle rect = new Rectangle(10, 10, x, y);
            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(1);
            rect.setBorderColor(BaseColor.BLACK);
            rect.setUseVariableBorders(true);
            // Strokes the 1-point black box onto the direct content, which lies over the page's
            // text and tables.
            cb.rectangle(rect);

            Rectangle rect2 = new Rectangle(14, 14, x2, y2);
            rect2.setBorder(Rectangle.BOX);
            rect2.setBorderWidth(1);
            rect2.setBorderColor(BaseColor.BLACK);
            rect2.setUseVariableBorders(true);
            cb.rectangle(rect2);
        }
    }
}

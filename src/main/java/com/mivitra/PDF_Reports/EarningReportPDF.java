/*
 * Builds a fee-earnings PDF for a date range, for one batch or for all batches, and returns the
 * written file. createReport opens the Document with a RedBorder frame and adds a logo, the
 * academy header from SharedPreferences and the title and range lines. createDataTable then reads
 * FeesRegisterDbAdapter and fills an eight-column table while summing amount minus discount into
 * the totalAmount field. createReport reads that field only after the table is built, so the
 * printed total depends on createDataTable running first in the same call.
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

public class EarningReportPDF {

    private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18.0f);
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20.0f, Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19.0f);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15.0f);
    private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13.0f);
    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);
    /**
     * This field is shared state: createDataTable resets and fills it, and createReport prints it
     * straight after.
     */
    public double totalAmount = 0;

    public Context context;
    public SharedPreferences preferences;

    public EarningReportPDF(Context context) {
        this.context = context;
        // The header in createReport uses this preferences file, with empty strings for keys that
        // are missing.
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    public PdfPTable createDataTable(String batchId, String fromDate, String toDate) throws DocumentException {

        PdfPTable table = new PdfPTable(8);

        // The weights sum to 6.9, so ID gets .5/6.9, about 7% of the page-wide table, and Student
        // Name 1.5/6.9, about 22%.
        table.setWidths(new float[]{.5f, 1.5f, 1, .9f, .9f, .7f, .7f, 1});
        table.setWidthPercentage(100);

        PdfPCell c1;

        // These eight header cells fix the column order; the addCell calls in the loop must follow
        // the same order.
        c1 = new PdfPCell(new Phrase("ID"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Student Name"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Batch Name"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("From"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("To"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Amount"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Discount"));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Entry Date/Time"));
        table.addCell(c1);

        FeesRegisterDbAdapter db = new FeesRegisterDbAdapter(context);
        db.open();
        Cursor cur;
        // an empty batch id means all batches
        if (batchId.equals("")) {
            // With an empty id, the two-argument overload is used and the batch filter is dropped.
            cur = db.showEarningDetailsDate(fromDate, toDate);
        } else {
            cur = db.showEarningDetailsDate(batchId, fromDate, toDate);
        }

        // Reset here so that a second call on the same object starts again from 0 and does not add
        // to the previous total.
        totalAmount = 0;
        String from, to, datetime, amount, discount;
        while (cur.moveToNext()) {

            // The columns are looked up by name, so the query must return "fees_id",
            // "student_name", "batch_name", the two fee dates, "amount", "discount" and
            // "added_datetime".
            String _id = cur.getString(cur.getColumnIndex("fees_id"));
            String student_name = cur.getString(cur.getColumnIndex("student_name"));
            String batch_name = cur.getString(cur.getColumnIndex("batch_name"));

            // The fee period dates and the entry date/time are converted for display; amount and
            // discount are printed exactly as stored.
            from = MyFunctions.formatDateApp(cur.getString(cur.getColumnIndex("fees_from_date")), context);
            to = MyFunctions.formatDateApp(cur.getString(cur.getColumnIndex("fees_to_date")), context);

            amount = cur.getString(cur.getColumnIndex("amount"));
            discount = cur.getString(cur.getColumnIndex("discount"));
            // Double.parseDouble throws on a null or non-numeric value, which stops the report
            // while the document and the cursor are still open.
            Double discountNum = Double.parseDouble(discount);
            Double amountNum = Double.parseDouble(amount);
            // Each row adds its net fee, so rows of 500 with a 50 discount and 300 with no
            // discount give a total of 750.0.
            totalAmount = totalAmount + amountNum - discountNum;
            datetime = MyFunctions.formatDateTimeApp(cur.getString(cur.getColumnIndex("added_datetime")), context);
            // addCell(String) creates cells with the table's default cell style, the same as the
            // header cells.
            table.addCell(_id);
            table.addCell(student_name);
            table.addCell(batch_name);
            table.addCell(from);
            table.addCell(to);
            table.addCell(amount);
            table.addCell(discount);
            table.addCell(datetime);
        }
        cur.close();
        db.close();
        return table;
    }

    public File createReport(String batchName, String batchId, String fromDate, String toDate) throws DocumentException, FileNotFoundException {

        // mkdir creates a single level, so /TCMS and then /TCMS/Reports are made before the target
        // folder.
        File dest_dir_file = new File(GetPath.MainDir(context) + "/TCMS");
        dest_dir_file.mkdir();
        dest_dir_file = new File(GetPath.MainDir(context) + "/TCMS/Reports");
        dest_dir_file.mkdir();

        File destinationDir = new File(GetPath.MainDir(context) + "/TCMS/Reports/Earning Reports");
        destinationDir.mkdir();

        // The constant name "Earning.pdf" means each run overwrites the previous earnings report.
        destinationDir = new File(destinationDir, "Earning.pdf");

        FileOutputStream fileOutputStream = new FileOutputStream(destinationDir);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);

        // The frame is attached before open so that onEndPage runs on every page, the first one
        // included.
        writer.setPageEvent(new RedBorder());
        document.open();

        // This bundled logo is used only when academy.jpg is missing or cannot be read; if it is
        // absent too, getResource returns null and no logo is drawn.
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
            // The logo is placed at a fixed spot near the top-left corner of the default A4 page,
            // at 50 x 50 points.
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

        document.add(new Paragraph("Earning Report"));
        document.add(new Paragraph("Batch : " + batchName));
        document.add(new Paragraph("Date From : " + MyFunctions.formatDateApp(fromDate, context)));
        document.add(new Paragraph("Date To : " + MyFunctions.formatDateApp(toDate, context)));
        // A single-space paragraph adds a blank line before the table caption.
        document.add(new Paragraph(" "));
        document.add(new Paragraph("Data Table"));
        // The order matters: createDataTable must run before the next line, which reads the
        // totalAmount this call has just computed.
        document.add(createDataTable(batchId, fromDate, toDate));
        // The double is concatenated as is, so it prints with Java's default formatting, such as
        // "750.0".
        document.add(new Paragraph("Total Amount : " + totalAmount));

        // Closing the document writes the final page, with its border, and completes the file
        // whose path is returned.
        document.close();
        return destinationDir;
    }

    public class RedBorder extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            PdfContentByte cb = writer.getDirectContent();

            // The outer box ends 10 points inside the right and top page edges and the inner box
            // 14 points inside; on A4 (595 x 842) the outer box reaches (585,832).
            float x = document.getPageSize().getWidth() - 10;
            float y = document.getPageSize().getHeight() - 10;

            float x2 = document.getPageSize().getWidth() - 14;
            float y2 = document.getPageSize().getHeight() - 14;

            Rectangle rect = new Rectangle(10, 10, x, y);
            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(1);
            rect.setBorderColor(BaseColor.BLACK);
            rect.setUseVariableBorders(true);
            // Each box is stroked with 1-point black borders onto the direct content, above the
            // page's body content.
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

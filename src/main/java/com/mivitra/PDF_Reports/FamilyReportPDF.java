/*
 * Builds a PDF earnings report listing each family of students with the income collected from it,
 * and writes it to FamilyReport.pdf under the app's main directory. createReport creates the
 * output folders, opens an iText document with a page-border event, draws a logo and the academy
 * header taken from preferences, then appends the table from createDataTable. createDataTable
 * fills the shared totalEarning field while it reads rows, so the grand total printed after the
 * table is correct only because it is read after that call returns.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.util.GetPath;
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

public class FamilyReportPDF {


    private static Font smallFont = new Font(Font.FontFamily.HELVETICA,18);

    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7,Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);

    public Context context;
    public SharedPreferences preferences;

    /**
     * Keeps the context for the database adapters and file paths, and opens the private
     * preferences store that supplies the academy name, address, mail and mobile shown in the
     * header.
     */
    public FamilyReportPDF(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * Running sum of the Total Income column. It is reset at the start of each createDataTable
     * call and read by createReport for the closing total line, so between calls it holds the last
     * report's value.
     */
    public double totalEarning = 0.0;
    /**
     * Returns a six-column table: one header row, then one row per family from the family-group
     * cursor. Both adapters are opened here and closed once the loop ends.
     */
    public  PdfPTable createDataTable()
            throws  DocumentException {


        PdfPTable table = new PdfPTable(6);
        // Relative widths summing to 6.0, so S.N gets 0.5/6.0, about 8% of the page width, and
        // Parent's Name 1.5/6.0, that is 25%.
        float[] columnWidths = new float[] {0.5f, 1.5f,1.2f,1.2f,0.7f,0.9f};
        table.setWidths(columnWidths);
        table.setWidthPercentage(100);


        // Cells fill left to right and a new row starts after every sixth addCell, so header and
        // data cells must stay in groups of six.
        table.addCell("S.N");
        table.addCell("Parent's Name");
        table.addCell("Address");
        table.addCell("Mobile Number");
        table.addCell("Total Admission");
        table.addCell("Total Income");

        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);
        studentDetailsDbAdapter.open();

        FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(context);
        feesRegisterDbAdapter.open();

        // Columns are read by position: 0 is name, 1 is mobile, 2 is address, 3 is member count.
        Cursor cursor = studentDetailsDbAdapter.getStudentsFamilyGroup();

        // count numbers rows from 1 whatever ids the data holds. totalEarning is zeroed so that a
        // second call on the same object does not add onto the previous report's sum.
        int count = 1;
        totalEarning = 0.0;
        while (cursor.moveToNext()){

            String parents_name = cursor.getString(0);
            String parents_address = cursor.getString(2);
            String parents_mobile = cursor.getString(1);
            String totalMember = cursor.getString(3);

            // Cell order must match the header row: serial, name, address, mobile, member count,
            // income. This is why cursor column 2 is read before column 1.
            table.addCell(""+count);

            table.addCell(parents_name);

            table.addCell(parents_address);

            table.addCell(parents_mobile);

            table.addCell(totalMember);

            // families are grouped by mobile number
            double tot = feesRegisterDbAdapter.getTotalFamilyEarning(parents_mobile);
            // Each family's sum feeds the grand total. For example, families at 1500.0 and 2000.0
            // leave totalEarning at 3500.0.
            totalEarning += tot;

            // Concatenating onto "" prints Java's double text, so 1500 shows as 1500.0.
            table.addCell(""+tot);



            count++;

        }
        cursor.close();
        feesRegisterDbAdapter.close();
        studentDetailsDbAdapter.close();

        return table;

    }

    /**
     * Creates TCMS, then Reports, then Earning Reports one level at a time, because File.mkdir
     * makes only the last directory and fails when its parent is missing. The return values are
     * ignored, so folders that already exist are fine. Throws FileNotFoundException if the output
     * file can't be opened.
     */
    public File createReport() throws DocumentException, FileNotFoundException {
        File file = new File(GetPath.MainDir(context)+"/TCMS");
        file.mkdir();

        File file2 = new File(GetPath.MainDir(context)+"/TCMS/Reports");
        file2.mkdir();

        File file3 = new File(GetPath.MainDir(context)+"/TCMS/Reports/Earning Reports");
        file3.mkdir();

        File file4 = new File(file3,"FamilyReport.pdf");
        // Opening the stream truncates any earlier FamilyReport.pdf, so each run replaces the last
        // report.
        FileOutputStream fileOutputStream = new FileOutputStream(file4);

        Document document = new Document();

        // The writer must bind the document to the stream before document.open(). The page event
        // is set before any content so that the first page gets its border too.
        PdfWriter writer = PdfWriter.getInstance(document,fileOutputStream);

        writer.setPageEvent(new RedBorder());



        document.open();

        // getResource returns null when the bundled logo isn't on the classpath, which the else-if
        // below checks.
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
            // Absolute placement puts the 50x50 point image 35 points from the left edge, with its
            // bottom 750 points up. On iText's default A4 page (842 points tall) that is near the
            // top, and it takes no space in the text flow.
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

        // A missing preference key yields an empty string, so the header line still renders with
        // just its label.
        PdfPCell cell1 = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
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

        // A blank line in the 19-point subFont serves as vertical spacing between the header and
        // the title.
        Paragraph paragraph = new Paragraph(new Paragraph("  ",subFont));
        paragraph.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph);


        document.add(new Paragraph("Families Report"));

        document.add(new Paragraph(" "));
        document.add(new Paragraph("Data Table"));
        document.add(new Paragraph(" "));
        // This call must come before the total line is built, since it sets totalEarning.
        document.add(createDataTable());
        document.add(new Paragraph("Total Amount : "+totalEarning));





        // Closing the document finishes the PDF and closes the output stream; until then the file
        // is incomplete.
        document.close();
        return file4;
    }

    /**
     * Page event run as each page ends. As an inner class it needs an enclosing instance, which
     * createReport supplies.
     */
    public class RedBorder extends PdfPageEventHelper {
        // draws a double black border around each page
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();
            // The outer frame is inset 10 points from every edge; on A4 (595x842) it runs from
            // (10,10) to (585,832).
            Rectangle rect1 = new Rectangle(10, 10, document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 10);
            rect1.setBorder( Rectangle.BOX);
            rect1.setBorderWidth(1);
            rect1.setBorderColor(BaseColor.BLACK);
            rect1.setUseVariableBorders(true);
            cb.rectangle(rect1);

            // The inner frame sits 4 points inside the outer one, which gives the double line.
            Rectangle rect2 = new Rectangle(14, 14, document.getPageSize().getWidth() - 14, document.getPageSize().getHeight() - 14);
            rect2.setBorder( Rectangle.BOX);
            rect2.setBorderWidth(1);
            rect2.setBorderColor(BaseColor.BLACK);
            rect2.setUseVariableBorders(true);
            cb.rectangle(rect2);
        }

    }



}

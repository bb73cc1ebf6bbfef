/*
 * Writes one exam's marks report as a PDF and returns the file. createReport builds a header from
 * the academy logo and the academy details stored in the "TuitionClassManagementSystem"
 * preferences, then an exam details block, then the table from createDataTable. That table's rows
 * come from ExamRegisterDbAdapter for the given class, topic and date. RedBorder is registered as
 * a page event before the document opens, so every page gets a double frame. The file name and
 * folder are fixed, so each call overwrites the previous report.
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

public class AllStudentsExamsReportPDF {

    /**
     * Bold 20-point font used for the academy name heading.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,
            Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
    /**
     * Used for the grey "Exam Report" banner; smallBold_2 is used for the exam details block.
     */
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    private static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);

    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);

    public SharedPreferences preferences;

    public double totalMarks = 0.0;

    public Context context;

    public AllStudentsExamsReportPDF(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    // Builds the report PDF and returns the written file
    public File createReport(String studentName,String classId,String topicName,String testDate,String maxMarks) throws DocumentException,
            FileNotFoundException {

        // mkdir creates only one level and returns false when the folder already exists, so the
        // chain goes from TCMS down to "Earning Reports" one step at a time. If a level can't be
        // made, the FileOutputStream below throws FileNotFoundException.
        new File(GetPath.MainDir(context) + "/TCMS").mkdir();
        new File(GetPath.MainDir(context) + "/TCMS/Reports").mkdir();
        File dir = new File(GetPath.MainDir(context) + "/TCMS/Reports/Earning Reports");
        dir.mkdir();
        File file = new File(dir, "exams_students.pdf");

        OutputStream output = new FileOutputStream(file);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, output);
        // The page event must be set before open() so the first page also gets the border.
        writer.setPageEvent(new RedBorder());
        document.open();

        // Bundled logo from the classpath, used when no academy image can be read.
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
            // new Document() uses iText's default A4 page (595 by 842 points, origin at
            // bottom-left), so a 50-point square at (35, 750) sits top-left with its upper edge at
            // 800.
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

        // A blank paragraph in the 7-point cell font serves as a small vertical gap. The same
        // preface object is added again before the marks table.
        Paragraph newPara2 = new Paragraph("  ", tableFontCell);
        Paragraph preface = new Paragraph(newPara2);
        preface.setAlignment(Element.ALIGN_CENTER);
        document.add(preface);


        //////////////////////////////////////////// BORDER AROUND TABLE CELL

        PdfPCell cellBorder = new PdfPCell(new Phrase("Exam Report", smallBold));
        // A light grey fill with no border gives the section title a shaded band across the full
        // width.
        cellBorder.setBackgroundColor(new BaseColor(226, 226, 226));
        cellBorder.setBorder(PdfPCell.NO_BORDER);
        PdfPTable tableBasic = new PdfPTable(1);
        tableBasic.setWidthPercentage(100);
        tableBasic.addCell(cellBorder);
        document.add(tableBasic);

        ////////////////////////////////////////////////////////////////////////


        /** Exam Details Table Start**/

        PdfPTable tableStudentDetails = new PdfPTable(2);
        // Relative widths 0.5 : 1.0 give the label column one third of the table and the value
        // column two thirds.
        tableStudentDetails.setWidths(new float[]{0.5f,1.0f});
        tableStudentDetails.setWidthPercentage(100);

        PdfPCell cellTopic = new PdfPCell(new Phrase("Topic Name", smallBold_2));
        cellTopic.setBorder(PdfPCell.NO_BORDER);
        tableStudentDetails.addCell(cellTopic);

        PdfPCell topicValue = new PdfPCell(new Phrase(topicName, smallBold_2));
        topicValue.setBorder(PdfPCell.NO_BORDER);
        tableStudentDetails.addCell(topicValue);

        PdfPCell testDateHeading = new PdfPCell(new Phrase("Test Date", smallBold_2));
        testDateHeading.setBorder(PdfPCell.NO_BORDER);
        tableStudentDetails.addCell(testDateHeading);

        // Only the displayed test date is formatted; createDataTable queries with the raw
        // testDate.
        PdfPCell testDateValue = new PdfPCell(new Phrase(MyFunctions.formatDateApp(testDate,context), smallBold_2));
        testDateValue.setBorder(PdfPCell.NO_BORDER);
        tableStudentDetails.addCell(testDateValue);

        PdfPCell marksHeading = new PdfPCell(new Phrase("Maximum Marks", smallBold_2));
        marksHeading.setBorder(PdfPCell.NO_BORDER);
        tableStudentDetails.addCell(marksHeading);

        PdfPCell marksValue = new PdfPCell(new Phrase(maxMarks, smallBold_2));
        marksValue.setBorder(PdfPCell.NO_BORDER);
        tableStudentDetails.addCell(marksValue);


        document.add(tableStudentDetails);

        /** Exam Details Table End**/


        document.add(preface);

        /** Student Marks Table Start**/
        document.add(createDataTable(classId,topicName,testDate));
        /** Student Marks Table End **/

        document.close();

        // The returned file is complete only because document.close() above has already finished
        // writing it.
        return file;
    }


    /** For border **/
    public class RedBorder extends PdfPageEventHelper {
        /**
         * Runs at the end of each page and draws two 1-point black frames inset 10 and 14 points.
         * On A4 (595 by 842) the outer frame spans 10..585 by 10..832 and the inner one 14..581 by
         * 14..828, leaving a 4-point gap that reads as a double line.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();

            float width;
            float height;

            width = document.getPageSize().getWidth() - 10;
            height = document.getPageSize().getHeight() - 10;
            Rectangle rect;
            // Rectangle takes the lower-left and upper-right corners, so page width or height
            // minus the inset is the far corner, not a size.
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
     * Builds a header row, then one row per cursor record, numbered from 1. Cells fill left to
     * right and wrap every four, so each loop pass must add exactly four cells to keep rows
     * aligned. With no matching records, the table holds only the header.
     */
    public PdfPTable createDataTable(String classId,String topicName,String testDate) throws DocumentException {

        PdfPTable table = new PdfPTable(4);
        // The serial column gets 0.6 of a total of 5.1, about 12%; the other three columns get
        // about 29% each.
        table.setWidths(new float[]{0.6f,1.5f,1.5f,1.5f});
        table.setWidthPercentage(100);


        // add header row
        table.addCell("S.N");
        table.addCell("Student Name");
        table.addCell("Marks");
        table.addCell("Remarks");

        ExamRegisterDbAdapter adapter =new ExamRegisterDbAdapter(context);
        adapter.open();

        // The cursor must contain student_name, exam_marks and exam_remarks. getColumnIndex
        // returns -1 for a missing column, and getString then throws.
        Cursor cursor = adapter.fetchAllExamsDetails(classId,topicName,testDate);
        totalMarks = 0.0;
        int index = 1;
        while(cursor.moveToNext()){

            table.addCell(""+index);
            table.addCell(cursor.getString(cursor.getColumnIndex("student_name")));
            table.addCell(cursor.getString(cursor.getColumnIndex("exam_marks")));
            table.addCell(cursor.getString(cursor.getColumnIndex("exam_remarks")));

            index ++;
        }
        // The cursor is closed before the adapter that produced it, and both only after every row
        // has been copied into the table.
        cursor.close();
        adapter.close();
        return table;
    }
}

/*
 * Builds a one-student progress report PDF with iText and writes it to a fixed file under the
 * app's main directory. createReport drives the whole flow. It first creates the folder chain and
 * loads the student's profile into the public fields through StudentInfo. It then writes the
 * header, profile, exam, attendance and rating sections in that order. The exam table fills
 * obtainedMarks and maxMarks as it is built, and createReport reads them straight after to print
 * the overall percentage, so that call order must be kept. Each helper opens its own database
 * adapter and closes it, together with its cursor, before returning.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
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

public class PerformanceReportPDF {

    /**
     * Shared font presets, one per text role: catFont for the academy name, subFont for the title,
     * smallBold for section bars, smallBoldMedium for table text, and tableFontCell for the small
     * blank spacer line.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,
            Font.BOLD);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    private static Font smallBoldMedium = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);

    private static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    private static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);

    /**
     * Opened in the constructor and read only in createReport, for the academy name, address,
     * email and mobile shown in the header; a missing key prints as an empty string.
     */
    public SharedPreferences sharedPreferences;
    public Context context;
    /**
     * Filled by StudentInfo and later printed in the profile table, so StudentInfo has to run
     * before that table is built.
     */
    public String studentName, guardianName, batchName, mobileNumber, schoolCollege, classSubject;
    /**
     * Running sums for the exam table. createDataTable resets them and then fills them, and
     * createReport reads them right after to work out the final result. examTotal is reset but is
     * never added to.
     */
    public double examTotal = 0, obtainedMarks = 0, maxMarks = 0;

    public PerformanceReportPDF(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * Page event that draws two nested black box borders on each page as that page is finished.
     */
    public class RedBorder extends PdfPageEventHelper {
        public RedBorder() {
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();
            // The outer box sits 10 points in from every page edge. On the default A4 page of 595
            // by 842 points, that runs from (10,10) to (585,832).
            Rectangle rect = new Rectangle(10, 10, document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 10);
            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(1);
            rect.setBorderColor(BaseColor.BLACK);
            rect.setUseVariableBorders(true);
            cb.rectangle(rect);

            // The inner box sits 14 points in, which leaves a 4-point gap between the two lines of
            // the double border.
            Rectangle rect2 = new Rectangle(14, 14, document.getPageSize().getWidth() - 14, document.getPageSize().getHeight() - 14);
            rect2.setBorder(Rectangle.BOX);
            rect2.setBorderWidth(1);
            rect2.setBorderColor(BaseColor.BLACK);
            rect2.setUseVariableBorders(true);
            cb.rectangle(rect2);
        }
    }

    /**
     * Loads the profile of one student into the public fields. If the cursor returns several rows,
     * the last row's values win. If it returns none, the fields keep whatever they held before,
     * which is null on a fresh instance.
     */
    public void StudentInfo(String studentId) {
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);
        studentDetailsDbAdapter.open();
        Cursor cursor = studentDetailsDbAdapter.showStudentDetails(studentId);
        while (cursor.moveToNext()) {
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            guardianName = cursor.getString(cursor.getColumnIndex("student_guardian_name"));
            batchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
            mobileNumber = cursor.getString(cursor.getColumnIndex("student_mobile"));
            schoolCollege = cursor.getString(cursor.getColumnIndex("student_school_college"));
            classSubject = cursor.getString(cursor.getColumnIndex("student_class_subject"));
        }
        cursor.close();
        studentDetailsDbAdapter.close();
    }

    /**
     * Returns a 4-column attendance summary: a header row followed by one row of counts for the
     * date range.
     */
    public PdfPTable createAttendance(String studentId, final String dateFrom, final String dateTo) throws DocumentException {
        PdfPTable table = new PdfPTable(4);
        table.setWidths(new float[]{1, 1, 1, 1});
        table.setWidthPercentage(100);

        PdfPCell c1 = new PdfPCell(new Phrase("Present", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Absent", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Total Attendance", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Present Percentage", smallBoldMedium));
        table.addCell(c1);

        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(context);
        attendanceRegisterDbAdapter.open();
        Cursor cursor = attendanceRegisterDbAdapter.showAttendanceDetailsDate(studentId, dateFrom, dateTo);
        int presentCount = 0, absentCount = 0;
        // Only rows whose status is exactly "Present" or "Absent" are counted. Any other status is
        // left out of both counts and out of the total.
        while (cursor.moveToNext()) {
            String attendanceStatus = cursor.getString(cursor.getColumnIndex("status"));
            cursor.getString(cursor.getColumnIndex("date"));
            if (attendanceStatus.equals("Present")) {
                presentCount++;
            } else if (attendanceStatus.equals("Absent")) {
                absentCount++;
            }
        }
        cursor.close();
        attendanceRegisterDbAdapter.close();

        int total = presentCount + absentCount;
        int presentPercentage = 0;
        if (total > 0) {
            // Integer division rounds the result down. For example, 7 present and 2 absent give
            // 700 / 9 = 77, shown as "77%". With no counted rows the total is 0, and the division
            // is skipped so the value stays 0%.
            presentPercentage = (presentCount * 100) / total;
        }

        c1 = new PdfPCell(new Phrase(presentCount + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(absentCount + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(total + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(presentPercentage + "%", smallBoldMedium));
        table.addCell(c1);


        return table;
    }

    /**
     * Returns the exam table: a header row, one row per exam in the range, then a totals row. As a
     * side effect it sets obtainedMarks and maxMarks, which createReport uses after this call.
     */
    public PdfPTable createDataTable(String studentId, final String dateFrom, final String dateTo) throws DocumentException {
        PdfPTable table = new PdfPTable(6);
        table.setWidths(new float[]{0.5f, 1.5f, 1, 1, 1.5f, 0.9f});
        table.setWidthPercentage(100);

        PdfPCell c1 = new PdfPCell(new Phrase("S.N", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Topic Name", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Marks Obtained", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Max. Marks", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Remarks", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Date", smallBoldMedium));
        table.addCell(c1);

        int sno = 1;

        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(context);
        examRegisterDbAdapter.open();
        Cursor cursor = examRegisterDbAdapter.fetchExamsDetails(studentId, dateFrom, dateTo);
        // The sums are reset here so a second call on the same instance does not add onto the
        // totals from an earlier report.
        examTotal = 0;
        obtainedMarks = 0;
        maxMarks = 0;
        while (cursor.moveToNext()) {
            // The serial number goes in as a plain string cell, so it uses the table's default
            // font rather than smallBoldMedium.
            table.addCell(sno + "");
            table.addCell(new Phrase(cursor.getString(cursor.getColumnIndex("exam_topic")), smallBoldMedium));
            table.addCell(new Phrase(cursor.getString(cursor.getColumnIndex("exam_marks")), smallBoldMedium));
            // A row that fails to parse still gets all of its cells. Its sums are skipped only
            // from the failing field onward. So a parsable mark with an unparsable maximum is
            // added to obtainedMarks but not to maxMarks.
            try {
                obtainedMarks += Double.parseDouble(cursor.getString(cursor.getColumnIndex("exam_marks")));
                maxMarks += Double.parseDouble(cursor.getString(cursor.getColumnIndex("exam_max_marks")));
            } catch (Exception e) {

            }
            table.addCell(new Phrase(cursor.getString(cursor.getColumnIndex("exam_max_marks")), smallBoldMedium));
            table.addCell(new Phrase(cursor.getString(cursor.getColumnIndex("exam_remarks")), smallBoldMedium));
            table.addCell(new Phrase(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("exam_date")), context), smallBoldMedium));
            sno++;
        }
        cursor.close();
        examRegisterDbAdapter.close();

        // The totals row fills all six columns so the row is complete. Only the topic, obtained
        // and maximum columns carry text. The sums print as doubles, so 45 shows as "45.0".
        c1 = new PdfPCell(new Phrase("", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Total", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(obtainedMarks + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(maxMarks + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("", smallBoldMedium));
        table.addCell(c1);

        return table;
    }

    /**
     * Returns the rating table: a header row and one row that sums each rating category over every
     * record in the date range.
     */
    public PdfPTable createRatingData(String studentId, final String dateFrom, final String dateTo) throws DocumentException {
        PdfPTable table = new PdfPTable(6);
        table.setWidths(new float[]{1, 1, 1, 1, 1, 1});
        table.setWidthPercentage(100.0f);

        PdfPCell c1 = new PdfPCell(new Phrase("Behaviour", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Punctuality", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Intelligence", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Task Completion", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Total Obtained", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Maximum", smallBoldMedium));
        table.addCell(c1);

        double punctuality = 0, behaviour = 0, intelligence = 0, taskCompletion = 0, totalObtained = 0, totalMaximum = 0;

        PerformanceRegisterDbAdapter ratingRegisterDbAdapter = new PerformanceRegisterDbAdapter(context);
        ratingRegisterDbAdapter.open();
        Cursor cursor = ratingRegisterDbAdapter.showPerformanceDetailsDate(studentId, dateFrom, dateTo);
        while (cursor.moveToNext()) {
            totalObtained += Double.parseDouble(cursor.getString(cursor.getColumnIndex("total_rating")));
            behaviour += Double.parseDouble(cursor.getString(cursor.getColumnIndex("behaviour")));
            intelligence += Double.parseDouble(cursor.getString(cursor.getColumnIndex("intelligence")));
            punctuality += Double.parseDouble(cursor.getString(cursor.getColumnIndex("punctuality")));
            taskCompletion += Double.parseDouble(cursor.getString(cursor.getColumnIndex("task_completion")));
            // The maximum grows by a flat 20 for each record read. Three records give a "Maximum"
            // of 60.0, whatever the individual category values are.
            totalMaximum += 20;
        }
        cursor.close();
        ratingRegisterDbAdapter.close();

        // Values are added in header order (behaviour, punctuality, intelligence, task completion,
        // total, maximum). This order differs from the order they were summed in, so it must
        // follow the header cells.
        c1 = new PdfPCell(new Phrase(behaviour + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(punctuality + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(intelligence + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(taskCompletion + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(totalObtained + "", smallBoldMedium));
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase(totalMaximum + "", smallBoldMedium));
        table.addCell(c1);

        return table;
    }

    /**
     * Writes the full report for one student over the given date range and returns the finished
     * PDF file. Each run writes to the same file name, and FileOutputStream truncates any earlier
     * report.
     */
    public File createReport(String studentId, final String dateFrom, final String dateTo) throws DocumentException, FileNotFoundException {

        // Each folder level is created one step at a time because mkdir makes only one directory.
        // If a folder already exists, mkdir just returns false, and that result is ignored.
        String mainPath = GetPath.MainDir(context) + "/TCMS";
        File file = new File(mainPath);
        file.mkdir();
        String mainPathReports = GetPath.MainDir(context) + "/TCMS/Reports";
        file = new File(mainPathReports);
        file.mkdir();
        String mainPathSheet = GetPath.MainDir(context) + "/TCMS/Reports/Earning Reports";
        file = new File(mainPathSheet);
        // After this line, file points at the deepest folder, and the PDF is placed inside it.
        file.mkdir();

        // Must come before the profile table is built, because that table prints the fields this
        // call fills.
        StudentInfo(studentId);

        String file_name = "Performance";
        final File pdfFile = new File(file, file_name + ".pdf");

        FileOutputStream fileOutputStream;
        fileOutputStream = new FileOutputStream(pdfFile);
        Document document = new Document();
        PdfWriter pdfWriter = PdfWriter.getInstance(document, fileOutputStream);
        // The page event has to be registered before document.open() so the border is drawn on the
        // first page too.
        pdfWriter.setPageEvent(new RedBorder());
        document.open();

        // Bundled logo, used when academy.jpg in the Academy folder is absent or unreadable.
        URL url = getClass().getResource("/res/drawable/logo.png");

        String instituteLogoPath = GetPath.MainDir(context) + "/TCMS/Academy";
        File instituteLogoPathFile = new File(instituteLogoPath);
        File instituteLogo = new File(instituteLogoPathFile, "academy.jpg");
        Image image = null;
        if (instituteLogo.exists()) {
            try {
                image = Image.getInstance(instituteLogo.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An unreadable academy.jpg falls back to the bundled logo; with neither, no logo is drawn.
        if (image != null) {
            // The logo is placed at an absolute position near the top-left corner of the page. It
            // does not take part in the flowing layout, so the header table below is not pushed
            // down by it.
            image.scaleAbsolute(50, 50);
            image.setAbsolutePosition(35, 750);
            document.add(image);
        } else if (url != null) {
            try {
                image = Image.getInstance(url);
                image.scaleAbsolute(50, 50);
                image.setAbsolutePosition(35, 750);
                document.add(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Three-column header that centres text in the wide middle column. The same borderless
        // empty cell is used in the side columns of all three rows: name, address and email, and
        // contact number.
        PdfPTable tableLogoName = new PdfPTable(3);
        tableLogoName.setWidths(new float[]{0.4f, 2.0f, 0.6f});
        tableLogoName.setWidthPercentage(100.0f);

        Phrase phrase;
        PdfPCell cell;

        phrase = new Phrase("", catFont);
        cell = new PdfPCell(phrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);

        phrase = new Phrase(sharedPreferences.getString("user_academy_name", ""), catFont);
        PdfPCell cellName = new PdfPCell(phrase);
        cellName.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellName.setBorder(Rectangle.NO_BORDER);


        tableLogoName.addCell(cell);
        tableLogoName.addCell(cellName);
        tableLogoName.addCell(cell);

        phrase = new Phrase("Address : " + sharedPreferences.getString("user_academy_address", "") + "\n" + "Email : " + sharedPreferences.getString("use_mail", ""));
        PdfPCell cellAddress = new PdfPCell(phrase);
        cellAddress.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellAddress.setBorder(Rectangle.NO_BORDER);

        tableLogoName.addCell(cell);
        tableLogoName.addCell(cellAddress);
        tableLogoName.addCell(cell);


        phrase = new Phrase("Contact Number : " + sharedPreferences.getString("user_mobile", ""));
        PdfPCell cellContact = new PdfPCell(phrase);
        cellContact.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellContact.setBorder(Rectangle.NO_BORDER);

        tableLogoName.addCell(cell);
        tableLogoName.addCell(cellContact);
        tableLogoName.addCell(cell);

        document.add(tableLogoName);


        Paragraph paragraph = new Paragraph("Report Card", subFont);
        Paragraph paragraph1 = new Paragraph(paragraph);
        paragraph1.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph1);

        paragraph = new Paragraph("From " + MyFunctions.formatDateApp(dateFrom, context) + " TO " + MyFunctions.formatDateApp(dateTo, context), smallBoldMedium);
        paragraph1 = new Paragraph(paragraph);
        paragraph1.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph1);

        paragraph = new Paragraph("  ", tableFontCell);
        paragraph1 = new Paragraph(paragraph);
        paragraph1.setAlignment(Element.ALIGN_CENTER);
        document.add(paragraph1);

        phrase = new Phrase("Student Profile", smallBold);
        cell = new PdfPCell(phrase);
        cell.setBackgroundColor(new BaseColor(226, 226, 226));
        cell.setBorder(Rectangle.NO_BORDER);
        PdfPTable table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        table1.addCell(cell);
        document.add(table1);

        // Profile grid: a label column, a value column, and a third column that holds the photo.
        PdfPTable table = new PdfPTable(3);
        table.setWidths(new float[]{0.5f, 0.7f, 1});
        table.setWidthPercentage(100);

        String imgPathS = GetPath.MainDir(context) + "/TCMS/Students Pics";
        String picName = studentId + ".jpg";
        File imgFile = new File(imgPathS, picName);


        phrase = new Phrase("Student ID", smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase(studentId, smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        // The photo cell defaults to an empty cell, and the student's photo replaces it only when
        // a file named after the student ID exists.
        cell = new PdfPCell(new Phrase("", smallBoldMedium));
        cell.setPaddingTop(5f);
        if (imgFile.exists()) {
            Image studentPic = null;
            try {
                studentPic = Image.getInstance(imgFile.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            studentPic.scaleAbsolute(110, 120);
            studentPic.setBorder(Rectangle.BOX);
            studentPic.setBorderColor(BaseColor.BLUE);
            studentPic.setBorderWidth(1);
            cell = new PdfPCell(studentPic);
        }
        // It spans 7 rows: the Student ID row plus the six label and value pairs that follow
        // (name, parent, batch, mobile, class/subject, school). This keeps the grid aligned with
        // the photo down the right-hand column.
        cell.setRowspan(7);
        cell.setPadding(2);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);

        phrase = new Phrase("Student Name", smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase(studentName, smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase("Parent's Name", smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase(guardianName, smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase("Batch Name", smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase(batchName, smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);


        phrase = new Phrase("Mobile Number", smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase(mobileNumber, smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase("Class/Subject", smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase(classSubject, smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase("School/College", smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        phrase = new Phrase(schoolCollege, smallBoldMedium);
        cell = new PdfPCell(phrase);
        cell.setBorder(Rectangle.NO_BORDER);
        table.addCell(cell);

        document.add(table);

        paragraph = new Paragraph(" ");
        document.add(paragraph);

        phrase = new Phrase("Exam Data Table", smallBold);
        cell = new PdfPCell(phrase);
        cell.setBackgroundColor(new BaseColor(226, 226, 226));
        cell.setBorder(Rectangle.NO_BORDER);
        table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        table1.addCell(cell);
        document.add(table1);

        PdfPTable examData = createDataTable(studentId, dateFrom, dateTo);
        document.add(examData);

        // The percentage is shown only when both sums are positive, which also avoids dividing by
        // zero. The int cast drops the fraction. For example, 47.5 out of 60 gives 79.16, shown as
        // "Final Result : 79%".
        if (obtainedMarks > 0 && maxMarks > 0) {
            int result = (int) ((obtainedMarks * 100) / maxMarks);
            Paragraph paragraphFortotal = new Paragraph("Final Result : " + result + "%", smallBoldMedium);
            document.add(paragraphFortotal);
        }

        // This is the blank spacer set earlier, added again to put a gap between the sections.
        document.add(paragraph1);

        phrase = new Phrase("Attendance Data", smallBold);
        cell = new PdfPCell(phrase);
        cell.setBackgroundColor(new BaseColor(226, 226, 226));
        cell.setBorder(Rectangle.NO_BORDER);
        table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        table1.addCell(cell);
        document.add(table1);

        PdfPTable attendanceTable = createAttendance(studentId, dateFrom, dateTo);
        document.add(attendanceTable);

        document.add(paragraph1);

        phrase = new Phrase("Rating Data", smallBold);
        cell = new PdfPCell(phrase);
        cell.setBackgroundColor(new BaseColor(226, 226, 226));
        cell.setBorder(Rectangle.NO_BORDER);
        table1 = new PdfPTable(1);
        table1.setWidthPercentage(100);
        table1.addCell(cell);
        document.add(table1);

        PdfPTable ratingTable = createRatingData(studentId, dateFrom, dateTo);
        document.add(ratingTable);

        document.add(paragraph1);

        String signImagePath = GetPath.MainDir(context) + "/TCMS/Academy";
        File signPathFile = new File(signImagePath);
        File signImgPath = new File(signPathFile, "sign.png");

        Image signImage = null;
        // If sign.png exists it is drawn 150 by 50 points above the caption. Otherwise one more
        // blank spacer takes its place, so the caption still sits below a gap.
        if (signImgPath.exists()) {
            try {
                signImage = Image.getInstance(signImgPath.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            signImage.scaleAbsolute(150, 50);
            document.add(signImage);
        } else {
            document.add(paragraph1);
        }

        phrase = new Phrase("Authorised Signature", smallBoldMedium);
        Paragraph paragraph2 = new Paragraph(phrase);
        document.add(paragraph2);

        // Closing the document finishes the PDF and writes it out to the file stream, so the
        // returned file is complete only after this call.
        document.close();
        return pdfFile;
    }
}

/*
 * Builds a PDF of student ID cards and returns the written file. createReport saves the header and
 * contact number into fields, creates the output folders, opens an iText document on
 * StudentsCard.pdf and adds the table from createDataTable. createDataTable reads student rows,
 * for one student or a whole batch, and renders each as a three-column card table nested in a cell
 * of a two-column outer table, so cards print two per row. The header and contact number must be
 * set before createDataTable runs, because each card reads them from the fields.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.util.GetPath;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StudentsIDCardPDF2 {
    public double amount = 0;
    public String header = "";
    public String contactNumber = "";
    public Context context;

    /**
     * Font for the contact line and for every label and value on a card.
     */
    private static Font smallFont = new Font(Font.FontFamily.HELVETICA, 8);
    private static Font spaceFont = new Font(Font.FontFamily.HELVETICA, 2);

    public StudentsIDCardPDF2(Context context) {
        this.context = context;
    }

    /**
     * Returns the outer two-column table holding one borderless cell per student. The database
     * adapter is opened here and closed after the loop.
     */
    public PdfPTable createDataTable(final String batchId, String studentId) throws DocumentException, IOException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth(0);


        int count = 0;
        StudentDetailsDbAdapter detailsDbAdapter = new StudentDetailsDbAdapter(context);
        detailsDbAdapter.open();
        Cursor cursor;
        // An empty studentId selects every student of the batch; otherwise only that student's
        // details are read and batchId is not used.
        if (studentId.equals("")) {
            cursor = detailsDbAdapter.fetchAllStudentBatchId(batchId);
        } else {
            cursor = detailsDbAdapter.showStudentDetails(studentId);
        }
        while (cursor.moveToNext()) {
            // Counts the cards so that the padding step below knows whether the last row is half
            // full.
            count += 1;
            final String student_id = cursor.getString(cursor.getColumnIndex("student_id"));
            final String student_name = cursor.getString(cursor.getColumnIndex("student_name"));
            final String student_dob = cursor.getString(cursor.getColumnIndex("student_dob"));
            final String student_guardian_name = cursor.getString(cursor.getColumnIndex("student_guardian_name"));
            final String student_class_subject = cursor.getString(cursor.getColumnIndex("student_class_subject"));
            final String student_mobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
            final String student_address = cursor.getString(cursor.getColumnIndex("student_address"));
            final String student_batch_name = cursor.getString(cursor.getColumnIndex("student_batch_name"));

            // Relative widths of 0.6 : 0.7 : 1 out of 2.3 give the columns about 26%, 30% and 43%
            // of the card. The photo and QR code sit in the first column, labels in the second and
            // values in the third.
            PdfPTable pdfPTable = new PdfPTable(3);
            pdfPTable.setWidths(new float[]{.6f, .7f, 1f});
            pdfPTable.setWidthPercentage(100);


            // The header and the contact line each span all three columns, forming the top two
            // rows of the card.
            PdfPCell cell = new PdfPCell(new Phrase(header));
            cell.setColspan(3);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfPTable.addCell(cell);

            PdfPCell cell1 = new PdfPCell(new Phrase("Contact Number : " + contactNumber, smallFont));
            cell1.setColspan(3);
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfPTable.addCell(cell1);


            // The photo is looked up by student id, e.g. id 12 maps to "12.jpg". If no such file
            // exists, the cell keeps the "NO IMAGE" text.
            File imgFile = new File(GetPath.MainDir(context) + "/TCMS/Students Pics", student_id + ".jpg");
            PdfPCell imgCell = new PdfPCell(new Phrase("NO IMAGE"));
            imgCell.setPaddingTop(5);
            if (imgFile.exists()) {
                Image img = Image.getInstance(imgFile.toString());
                img.scaleAbsolute(50, 43);
                imgCell = new PdfPCell(img);
                imgCell.setPaddingTop(0);
            }

            // Spans the four label/value rows that follow, so the photo sits beside ID, name, DOB
            // and guardian.
            imgCell.setRowspan(4);
            imgCell.setPadding(2);
            imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfPTable.addCell(imgCell);


            pdfPTable.addCell(new PdfPCell(new Phrase("Student ID", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_id, smallFont)));

            pdfPTable.addCell(new PdfPCell(new Phrase("Student Name", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_name, smallFont)));

            pdfPTable.addCell(new PdfPCell(new Phrase("DOB", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_dob, smallFont)));

            pdfPTable.addCell(new PdfPCell(new Phrase("Parent's/Guardian Name", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_guardian_name, smallFont)));


            // The QR code encodes only the student id. It is generated at 1000 x 1000 and then
            // scaled to 40 x 40 points, which keeps it within the card's first column.
            BarcodeQRCode qrCode = new BarcodeQRCode(student_id, 1000, 1000, null);
            Image qrCodeImage = qrCode.getImage();
            qrCodeImage.scaleAbsolute(40, 40);
            PdfPCell qrCell = new PdfPCell(qrCodeImage);
            // Like the photo cell, this spans the next four label/value rows: mobile, address,
            // batch and class.
            qrCell.setRowspan(4);
            qrCell.setPadding(2);
            qrCell.setHorizontalAlignment(Element.ALIGN_CENTER);

            pdfPTable.addCell(qrCell);

            pdfPTable.addCell(new PdfPCell(new Phrase("Mobile", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_mobile, smallFont)));

            pdfPTable.addCell(new PdfPCell(new Phrase("Address", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_address, smallFont)));

            pdfPTable.addCell(new PdfPCell(new Phrase("Batch Name", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_batch_name, smallFont)));

            pdfPTable.addCell(new PdfPCell(new Phrase("Class/School", smallFont)));
            pdfPTable.addCell(new PdfPCell(new Phrase(student_class_subject, smallFont)));


            // Wrapping the card in a borderless padded cell leaves a gap between neighbouring
            // cards in the outer table.
            PdfPCell cell2 = new PdfPCell(pdfPTable);
            cell2.setPadding(5);
            cell2.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell2);


        }
        // Pad an odd row so the two-column table is complete
        if (count % 2 != 0) {
            // With 3 students, count is 3 and one empty cell fills the second row. Without it,
            // iText leaves out an incomplete final row, and the last card would not be printed.
            PdfPCell cell2 = new PdfPCell(new Phrase("", smallFont));
            cell2.setPadding(5);
            cell2.setBorder(Rectangle.NO_BORDER);
            table.addCell(cell2);

        }
        cursor.close();
        detailsDbAdapter.close();

        return table;
    }

    /**
     * Each call writes to the same StudentsCard.pdf, replacing the previous report. An empty
     * studentId produces cards for the whole batch.
     */
    public File createReport(String batchid, String Header, String ContactNumber, String studentId) throws DocumentException, FileNotFoundException {
        header = Header;
        contactNumber = ContactNumber;
        // mkdir creates only one level, so the parent folders are made first, in order. If a
        // folder already exists, the call simply does nothing.
        new File(GetPath.MainDir(context) + "/TCMS").mkdir();
        new File(GetPath.MainDir(context) + "/TCMS/Reports").mkdir();
        File file = new File(GetPath.MainDir(context) + "/TCMS/Reports/" + "Expense Reports");
        file.mkdir();
        File pdfFile = new File(file, "StudentsCard.pdf");
        OutputStream output = new FileOutputStream(pdfFile);
        Document document = new Document();
        PdfWriter.getInstance(document, output);
        document.open();
        // If reading a photo fails with an IOException, the table is not added. The document then
        // still closes, holding only the blank paragraph.
        try {
            document.add(createDataTable(batchid, studentId));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Guarantees the document has content. iText fails to close a document that has no
        // content.
        document.add(new Paragraph(" "));
        document.close();
        return pdfFile;
    }


}

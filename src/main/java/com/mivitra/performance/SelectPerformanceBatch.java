/*
 * Reuses SelectBatch's batch list and changes only what a tapped batch offers. Three labels,
 * matched by position to RatePerformance, AllExamsList and AllExamsSend, go to showOptions
 * together with that batch's id and name.
 */
package com.mivitra.performance;

import com.mivitra.Exams.AllExamsList;
import com.mivitra.Exams.AllExamsSend;
import com.mivitra.attendance.SelectBatch;

/**
 * Active batches for the performance manager: rate the students, the batch's exams, or send
 * exam results.
 */
public class SelectPerformanceBatch extends SelectBatch {

    @Override
    public void OptionSelection(String batchId, String batchName) {
        showOptions(new String[]{"Rate Students", "Exams", "Send Exam Results"},
                new Class<?>[]{RatePerformance.class, AllExamsList.class, AllExamsSend.class}, batchId, batchName);
    }
}

/*
 * Drives the performance batch chooser end to end: one batch with two students is seeded, and the
 * chooser's three options are tried from last to first. Each option must start its own screen with
 * the batch id and name as extras. The rating option's screen is then built from its intent and
 * saved twice, once empty and once after four ratings, and the stored register row is compared
 * column by column.
 */
package com.mivitra.performance;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import com.mivitra.Exams.AllExamsList;
import com.mivitra.Exams.AllExamsSend;
import com.mivitra.batch_management.BatchTestBase;
import com.mivitra.util.MyFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PerformanceTest extends BatchTestBase {

    @Test
    public void rateBatchStudents_I1() {
        String id = batch("Morning", "ACTIVE");
        String asha = student("Asha", "+919000000001", id, "Morning", "Female");
        student("Ravi", "+919000000002", id, "Morning", "Male");
        SelectPerformanceBatch select = start(SelectPerformanceBatch.class);
        Class<?>[] screens = {RatePerformance.class, AllExamsList.class, AllExamsSend.class};
        // Counting down means the rating screen, index 0, is handled last; screens[option] pairs
        // each menu position with the activity it must start.
        for (int option = 2; option >= 0; option--) {
            choose(select.batchListView, 0, option);
            Intent next = nextStarted(select);
            assertEquals(screens[option].getName(), next.getComponent().getClassName());
            assertEquals(id + "|Morning", next.getStringExtra("BATCH_ID") + "|" + next.getStringExtra("BATCH_NAME"));
            if (option == 0) {
                RatePerformance a = Robolectric.buildActivity(RatePerformance.class, next).setup().get();
                a.saveButton(null);                              // nothing rated: nothing saved
                assertEquals("", rows("SELECT performance_id FROM performance_register"));
                // Ratings go into the first student row only, so one register row is expected, and
                // total_rating is their sum, 4 + 3 + 5 + 2 = 14.
                int[] stars = {4, 3, 5, 2};
                for (int r = 0; r < stars.length; r++) {
                    ((RatingBar) a.studentsLayout.getChildAt(0).findViewById(RatePerformance.RATINGS[r])).setRating(stars[r]);
                }
                a.saveButton(null);
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
                assertEquals(asha + "|Asha|" + id + "|4|3|5|2|14|" + MyFunctions.getDate(), rows("SELECT student_id, student_name, batch_id, "
                        + "behaviour, punctuality, intelligence, task_completion, total_rating, date FROM performance_register"));
            }
        }
    }
}

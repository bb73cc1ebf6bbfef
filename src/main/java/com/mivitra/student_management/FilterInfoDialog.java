/*
 * Shows a modal dialog with student counts by gender for a given list. showDialog stores the
 * context and list, inflates dialog_batch_info and binds the count views, and only then calls
 * LoadData, which needs those views to fill in the numbers. The OK button is the only way to close
 * it.
 */
package com.mivitra.student_management;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivitra.list_View_Adapter.StudentList2Model;
import com.mivitra.talenteducation.R;

import java.util.ArrayList;

public class FilterInfoDialog {

    public Context context;
    public ArrayList<StudentList2Model> students;

    /**
     * These are bound in showDialog before LoadData writes to them, so calling LoadData on its own
     * first would fail.
     */
    public TextView batchNameView,maleView,femaleView,otherView,totalView;
    public Button okButton;


    /**
     * Counts students by getStudentGender(), matched exactly and case-sensitively. Any value other
     * than "Male" or "Female" counts as other, so the total always equals students.size(). A null
     * status would throw here.
     */
    public void LoadData(){

        // Example: genders "Male", "Female" and "male" give 1 male, 1 female, 1 other and a total
        // of 3.
        int maleStudents = 0, femaleStudents = 0, otherStudents = 0;

        for(int i = 0; i < students.size(); i++){
            StudentList2Model st = students.get(i);

            if(st.getStudentGender().equals("Male")){
                maleStudents++;
            } else if(st.getStudentGender().equals("Female")){
                femaleStudents++;
            } else{
                otherStudents++;
            }
        }

        maleView.setText(maleStudents + "");
        femaleView.setText(femaleStudents + "");
        otherView.setText(otherStudents + "");

        totalView.setText((otherStudents + maleStudents + femaleStudents) + "");

    }


    public void showDialog(Context context, ArrayList<StudentList2Model> students) {

        this.context = context;
        this.students = students;


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close the dialog; only okButton dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_batch_info);

        batchNameView = (TextView) dialog.findViewById(R.id.batchNameTV);

        // The header always reads "Filtered Data", whatever list was passed in.
        batchNameView.setText("Filtered Data");

        maleView = (TextView) dialog.findViewById(R.id.maleStudentsTV);
        femaleView= (TextView) dialog.findViewById(R.id.femaleStudentsTV);
        otherView = (TextView) dialog.findViewById(R.id.otherStudentsTV);
        totalView = (TextView) dialog.findViewById(R.id.totalStudentsTV);

        LoadData();

        okButton = (Button) dialog.findViewById(R.id.okBT);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // The width is set after setContentView so the dialog spans the screen, with height fitted
        // to its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}

/*
 * Reuses ExamsCategoryList's list-and-add screen for study-material categories by supplying a
 * different table name and title.
 */
package com.mivitra.StudyMaterial;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mivitra.OnlineExamsAdmin.ExamsCategoryList;

/**
 * The study-material categories on the server (<user_code>_study_material_category): the list
 * and adding one, as ExamsCategoryList. No study-material screen lies behind a category.
 */
public class MaterialCategoryList extends ExamsCategoryList {

    @Override
    public String table() {
        return "study_material_category";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Study Material");
    }

    /**
     * Left empty to override the parent's handler, so tapping a category does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    }
}

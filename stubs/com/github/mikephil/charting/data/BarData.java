// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data): the data set a BarChart shows.
package com.github.mikephil.charting.data;

public class BarData {

    private final BarDataSet dataSet;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}

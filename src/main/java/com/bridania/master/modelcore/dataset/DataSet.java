package com.bridania.master.modelcore.dataset;

/**
 * Marker for the data a screen loads off the main thread through
 * {@link com.bridania.master.modelcore.ModelCore#requestDataSet(String, DataSetLoader)}.
 */
public interface DataSet {

    /**
     * Builds and refreshes a {@link DataSet}. load and reload run on the ModelCore executor;
     * onReady runs on the thread that requested the set.
     */
    public interface DataSetLoader {

        /** Builds the set when none is held in memory. */
        public DataSet load();

        /** Refreshes the set held in memory and returns the one to use. */
        public DataSet reload(DataSet dataSet);

        /** Works on a set with a parameter; see ModelCore#processDataSet. */
        public void process(DataSet dataSet, Object param);

        public void onReady(DataSet dataSet);
    }
}

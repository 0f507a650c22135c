package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

/**
 * The stages a stage list shows, in display order.
 */
public class StageDataSet implements DataSet {
    public List<Stage> stageList;
}

package com.bridania.master.lineup.partner;

import com.bridania.master.database.Database;
import com.bridania.master.model.Partners;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The partners the partner list shows.
 */
public class PartnersDataSet implements DataSet {
    public List<Partners> partnerList;

    /**
     * Loads the partners with the given ids; one that fails to load is left out.
     */
    public static PartnersDataSet make(List<Long> partnerIds, Database db) {
        PartnersDataSet dataSet = new PartnersDataSet();
        dataSet.partnerList = new ArrayList<Partners>();
        for (Long id : partnerIds) {
            try {
                dataSet.partnerList.add((Partners) ModelCore.getCore().requestModel(Model.ModelType.PARTNERS, id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataSet;
    }
}

package com.bridania.master.retail.mymenu;

import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.mymenu.MyMenuFragment.MyMenuListItem;

import java.util.List;

/**
 * The rows of the My Menu list: saved or tried map pins and menu items.
 */
public class MyMenuListItemDataSet implements DataSet {
    public List<MyMenuListItem> listItems;

    public static MyMenuListItemDataSet makeFromMyMenuListItems(List<MyMenuListItem> listItems) {
        MyMenuListItemDataSet dataSet = new MyMenuListItemDataSet();
        dataSet.listItems = listItems;
        return dataSet;
    }
}

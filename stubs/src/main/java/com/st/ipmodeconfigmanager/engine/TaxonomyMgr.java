package com.st.ipmodeconfigmanager.engine;

import com.st.components.pdscmanager.xml.taxonomy.TaxonomyDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host program's taxonomy manager: keeps the taxonomy descriptions of the pack
 * being loaded.
 */
public class TaxonomyMgr {
    private final List<TaxonomyDescription> taxonomyList = new ArrayList<>();

    /** Replaces the kept descriptions. */
    public void initLists(List<TaxonomyDescription> taxonomyList) {
        this.taxonomyList.clear();
        this.taxonomyList.addAll(taxonomyList);
    }
}

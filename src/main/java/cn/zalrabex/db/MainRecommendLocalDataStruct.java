/*
 * Maps the shared GeneralLocalDataStruct fields to the mrlds table.
 */
package cn.zalrabex.db;

import org.xutils.db.annotation.Table;

@Table(name = "mrlds")
public class MainRecommendLocalDataStruct extends GeneralLocalDataStruct {

    public MainRecommendLocalDataStruct() {
    }
}

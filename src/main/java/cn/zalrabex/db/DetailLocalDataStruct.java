/*
 * Maps the shared GeneralLocalDataStruct fields to the dlds table.
 */
package cn.zalrabex.db;

import org.xutils.db.annotation.Table;

@Table(name = "dlds")
public class DetailLocalDataStruct extends GeneralLocalDataStruct {

    public DetailLocalDataStruct() {
    }
}

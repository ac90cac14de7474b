/*
 * Maps the shared GeneralLocalDataStruct fields to the clds table.
 */
package cn.zalrabex.db;

import org.xutils.db.annotation.Table;

@Table(name = "clds")
public class ChildLocalDataStruct extends GeneralLocalDataStruct {

    public ChildLocalDataStruct() {
    }
}

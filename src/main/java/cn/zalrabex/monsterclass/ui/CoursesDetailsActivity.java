/*
 * Routes course purchases through Huawei payment: toPay passes the Huawei pay type, the course's
 * price type and its course id to the base class's getPayInfo.
 */
package cn.zalrabex.monsterclass.ui;

import cn.zalrabex.exframe.server.ServerDataBean;
import cn.zalrabex.mosterclass.ui.AbsCoursesDetailsActivity;

import com.zalrabex.kids.mode_new.ms.util.StaticObj;

public class CoursesDetailsActivity extends AbsCoursesDetailsActivity {

    @Override
    protected void toPay(ServerDataBean.QualityCourseBean aData) {
        getPayInfo(StaticObj.PAYTYPE_HW, aData.getPrice_type(), aData.getCourse_id());
    }
}

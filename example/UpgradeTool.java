// The example: plays the Cosmic platform's upgrade tool, and no more. With the JDBC URL setting (kd.db.url)
// pointing at a database, it takes SQL files and upgrade service class names, in order, from its command line:
// it runs each SQL file, saves the entity data of each .json file into the platform's entity store, and for
// each class creates it and calls beforeExecuteSqlWithResult, then afterExecuteSqlWithResult, printing what
// each returned. A .json file maps entity numbers to arrays of objects of property names and values.

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class UpgradeTool {

    public static void main(String[] args) throws Exception {
        String sqlFileName = null;
        for (String arg : args) {
            if (arg.endsWith(".sql")) {
                sqlFileName = new File(arg).getAbsolutePath();
                DB.execute(DBRoute.basedata, "RUNSCRIPT FROM '" + sqlFileName.replace("'", "''") + "'", null);
                System.out.println(arg + ": run");
            } else if (arg.endsWith(".json")) {
                JSONObject entities = JSON.parseObject(new String(Files.readAllBytes(Paths.get(arg)), StandardCharsets.UTF_8));
                for (String entity : entities.keySet()) {
                    for (Object values : entities.getJSONArray(entity)) {
                        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
                        ((JSONObject) values).forEach(object::set);
                        SaveServiceHelper.save(new DynamicObject[] { object });
                    }
                }
                System.out.println(arg + ": saved");
            } else {
                IUpgradeService service = (IUpgradeService) Class.forName(arg).getDeclaredConstructor().newInstance();
                print(arg + ".beforeExecuteSqlWithResult", service.beforeExecuteSqlWithResult("1.0", "1", "basedata", sqlFileName));
                print(arg + ".afterExecuteSqlWithResult", service.afterExecuteSqlWithResult("1.0", "1", "basedata", sqlFileName));
            }
        }
    }

    private static void print(String call, UpgradeResult result) {
        System.out.println(call + (result == null ? ": returned none" : ": success=" + result.isSuccess()
                + ", log=" + result.getLog() + ", errorInfo=" + result.getErrorInfo()));
    }
}

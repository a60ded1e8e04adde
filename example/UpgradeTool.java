// The example: plays the Cosmic platform's upgrade tool, and no more. With the JDBC URL setting (kd.db.url)
// pointing at a database, it takes SQL files and upgrade service class names, in order, from its command line:
// it runs each SQL file, and for each class creates it and calls beforeExecuteSqlWithResult, then
// afterExecuteSqlWithResult, printing what each returned.

import java.io.File;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeTool {

    public static void main(String[] args) throws Exception {
        String sqlFileName = null;
        for (String arg : args) {
            if (arg.endsWith(".sql")) {
                sqlFileName = new File(arg).getAbsolutePath();
                DB.execute(DBRoute.basedata, "RUNSCRIPT FROM '" + sqlFileName.replace("'", "''") + "'", null);
                System.out.println(arg + ": run");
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

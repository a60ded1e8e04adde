/*
 * Rebuilds the long number and full name of a set of master data groups from each group's own
 * number and name and those of its ancestors. Each input key joins a group id and its parent id
 * with SEPARATE. Groups are ordered by depth so a parent's values exist before its children are
 * computed. Parent and child parts are joined with "!". The result holds, under "longNumber" and
 * "fullName", one parameter pair per group: the new value, then the group id.
 */
package kd.bd.master.mservice.update;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.SqlParameter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 *
 * <p>description: 主数据分组数据升级基类 </p>
 */
public class MasterDataGroupUpgradeService implements IUpgradeService {
    /**
     * Splitting a key on this marker gives the group id at index 0 and the parent id at index 1; a
     * key without it fails on index 1.
     */
    public final static String SEPARATE = "_split_";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    /**
     * <p>description: 重新计算主数据分组的长编码与全名</p>
     *
     * @param data key为分组id与分组父级id的拼接，value为分组的编码与名称 已按照父级id升序排列
     * @return java.util.Map<java.lang.String, java.util.List<java.lang.Object [ ]>>
     *     存放长编码与全名的更新语句
     */
    protected Map<String, List<Object[]>> recalculateLongNumberAndFullName(Map<String, List<String>> data){
        Map<String, List<Object[]>> results = new HashMap<>(2);
        List<Object[]> longNumbersparams = new ArrayList<>(data.size());
        List<Object[]> fullNamesparams = new ArrayList<>(data.size());
        SqlParameter[] longNumberParams = null;
        SqlParameter[] fullNameParams = null;
        Map<String, String> longNumbers = new HashMap<>(data.size());
        Map<String, String> fullNames = new HashMap<>(data.size());

        // 长编码分隔符
        String lnumberDlm = "!";

        // 按层级排列，上级分组先于下级分组计算
        Map<String, String> parentIds = new HashMap<>(data.size());
        // Maps each group id to its parent id so ancestor chains can be walked.
        data.keySet().forEach(key -> parentIds.put(key.split(SEPARATE)[0], key.split(SEPARATE)[1]));
        Map<String, Integer> levels = new HashMap<>(data.size());
        for (String key : data.keySet()) {
            int level = 0;
            // Climbs parents while they are groups in data, so depth counts only ancestors present
            // in the input. The cap at parentIds.size() ends the walk even if parents form a loop.
            // For example, A under 0, B under A and C under B give depths 0, 1 and 2.
            for (String parent = key.split(SEPARATE)[1]; parentIds.containsKey(parent) && level < parentIds.size(); parent = parentIds.get(parent)) {
                level++;
            }
            levels.put(key, level);
        }
        List<Map.Entry<String, List<String>>> entries = new ArrayList<>(data.entrySet());
        // Sorting by depth replaces any reliance on the input order.
        entries.sort(Comparator.comparingInt(entry -> levels.get(entry.getKey())));

        // 重新计算长编码与全名
        for (Map.Entry<String, List<String>> entry : entries) {
            longNumberParams = new SqlParameter[2];
            fullNameParams = new SqlParameter[2];
            String key = entry.getKey();
            String parentId = key.split(SEPARATE)[1];
            String id = key.split(SEPARATE)[0];
            List<String> group = entry.getValue();
            String number = group.get(0);
            String name = group.get(1);

            // 长编码，因为是按顺序排列的，直接计算
            String longNumber = "";
            String fullName = "";
            String parentLongNumber = longNumbers.get(parentId);
            // A parent that is not in data, or that sits later in the order, has no entry, so the
            // group's own number is used alone.
            if (StringUtils.isBlank(parentLongNumber)) {
                longNumber = number;
            } else {
                longNumber = parentLongNumber + lnumberDlm + number;
            }

            // 全名，因为是按顺序排列的，直接计算
            String parentFullName = fullNames.get(parentId);
            if (StringUtils.isBlank(parentFullName)) {
                fullName = name;
            } else {
                // For example, parent "Root" with child name "East" gives "Root!East".
                fullName = parentFullName + lnumberDlm + name;
            }

            longNumbers.put(id, longNumber);
            fullNames.put(id, fullName);
            // 存放长编码与全名的更新语句
            Long dataId = Long.valueOf(id);
            longNumberParams[0] = new SqlParameter("flongnumber", Types.NVARCHAR, longNumber == null ? " " : longNumber);
            longNumberParams[1] = new SqlParameter("fid", Types.BIGINT, dataId == null ? " " : dataId);
            fullNameParams[0] = new SqlParameter("ffullname", Types.NVARCHAR, fullName == null ? " " : fullName);
            fullNameParams[1] = new SqlParameter("fid", Types.BIGINT, dataId == null ? " " : dataId);

            longNumbersparams.add(longNumberParams);
            fullNamesparams.add(fullNameParams);
        }
        // Both lists follow the sorted entry order, one pair per group.
        results.put("longNumber",longNumbersparams);
        results.put("fullName",fullNamesparams);
        return results;
    }

}

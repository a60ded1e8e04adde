/*
 * Builds shared data once for all tests. It saves a control view for bd_customer over three orgs,
 * whose long numbers place 0101 and 0102 under 01, plus an extra view-9 structure. It also saves
 * three customer group standards and five customer groups. The tests then check
 * MasterDataStandardService: which standards and groups an org may use through its upper orgs, the
 * subtree below a group, moving customers into a group, which master data each org may use, and
 * the UpdateMasterDataGroupService step. Tests that write data use their own customer ids, so the
 * shared groups and standards keep the values the read-only tests expect.
 */
package kd.bd.master.mservice;

import static kd.bd.master.mservice.Host.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bd.master.mservice.consistency.UpdateMasterDataGroupService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Group standards, groups and group details of master data, on orgs 01 (1), 01!0101 (2), 01!0102 (3) of view 1.
 */
class MasterDataStandardServiceTest {

    /**
     * Under this standard, an update sets the group field of the data itself. Under standard 11,
     * the customer keeps its group and only a group detail is written.
     */
    private static final Long DEFAULT_CUSTOMER_STANDARD = 712984405228187648L;

    private final MasterDataStandardService service = new MasterDataStandardService();

    @BeforeAll
    static void orgsStandardsAndGroups() {
        // bd_supplier gets neither a view nor standards, so the supplier query below must come
        // back empty.
        save("bd_ctrlview", "entity", "bd_customer", "view", 1L);
        save("bos_org", "id", 1L, "number", "01", "enable", "1");
        save("bos_org", "id", 2L, "number", "0101", "enable", "1");
        save("bos_org", "id", 3L, "number", "0102", "enable", "1");
        save("bos_org_structure", "view", 1L, "org", 1L, "longnumber", "01");
        save("bos_org_structure", "view", 1L, "org", 2L, "longnumber", "01!0101");
        save("bos_org_structure", "view", 1L, "org", 3L, "longnumber", "01!0102");
        // Org 2 also appears in view 9 under 0102. If that path counted, org 3 (0102) would be an
        // upper org of org 2, and standard 13 would join the first result.
        save("bos_org_structure", "view", 9L, "org", 2L, "longnumber", "0102!0101");
        save("bd_customergroupstandard", "id", 11L, "createorg", 1L, "enable", "1");
        save("bd_customergroupstandard", "id", 12L, "createorg", 2L, "enable", "0");
        save("bd_customergroupstandard", "id", 13L, "createorg", 3L, "enable", "1");
        // Registers the customer group type with a parent basedata property that uses ! as its
        // separator, matching the long numbers saved below, before any group is saved.
        EntityMetadataCache.register(new MainEntityType("bd_customergroup", new ParentBasedataProp("parent", "!")));
        save("bd_customergroup", "id", 21L, "createorg", 1L, "standard", 11L, "enable", "1", "longnumber", "01");
        save("bd_customergroup", "id", 22L, "createorg", 2L, "standard", 11L, "enable", "1", "longnumber", "01!0101", "parent", 21L);
        save("bd_customergroup", "id", 23L, "createorg", 3L, "standard", 11L, "enable", "1", "longnumber", "01!0102", "parent", 21L);
        save("bd_customergroup", "id", 24L, "createorg", 1L, "standard", 13L, "enable", "1", "longnumber", "01!0103", "parent", 21L);
        // Group 25 is disabled, has parent 0 and a long number outside the 01 tree. It appears
        // only when disabled groups are let in.
        save("bd_customergroup", "id", 25L, "createorg", 2L, "standard", 11L, "enable", "0", "longnumber", "0101", "parent", 0L);
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void groupStandardsOfOrgAndItsUpperOrgs() {
        // Org 2 sees standard 11 of its upper org 1 and its own 12, but not 13 of its sibling org
        // 3. Passing true drops 12, which is disabled.
        assertEquals(ids(11L, 12L), service.getGroupStandard("bd_customer", 2L, false));
        assertEquals(ids(11L), service.getGroupStandard("bd_customer", 2L, true));
        assertEquals(ids(), service.getGroupStandard("bd_supplier", 2L, false));
    }

    @Test
    void groupStandardsOfCommonUpperOrgs() {
        // For several orgs, only standards of their common upper orgs count: 2 and 3 share only
        // org 1, giving 11. Org 3 alone adds its own 13.
        assertEquals(ids(11L), service.getGroupStandardByOrgs("bd_customer", Arrays.asList(2L, 3L), false));
        assertEquals(ids(11L, 13L), service.getGroupStandardByOrgs("bd_customer", Arrays.asList(3L), false));
        // The shared prefix 01!010 is cut back to its last !, giving 01!.
        assertEquals("01!", MasterDataStandardService.getInterSeciton("01!0101!010101", "01!0102"));
    }

    @Test
    void groupFilterForOrgsAndStandard() {
        // A null standard with true lets through only enabled groups under standards org 2 may
        // use: 21 and 22. Group 23 belongs to org 3, 24 is under standard 13 and 25 is disabled.
        QFilter byStandards = service.getGroupByOrgs("bd_customer", Arrays.asList(2L), null, true);
        assertEquals(ids(21L, 22L), BusinessDataServiceHelper.loadFromCache("bd_customergroup", byStandards.toArray()).keySet());
        // Naming standard 11 with false lets the disabled 25 in as well.
        QFilter byStandard = service.getGroupByOrgs("bd_customer", Arrays.asList(2L), 11L, false);
        assertEquals(ids(21L, 22L, 25L), BusinessDataServiceHelper.loadFromCache("bd_customergroup", byStandard.toArray()).keySet());
    }

    @Test
    void groupAndItsSubGroupsOfTheStandard() {
        // The group and its subgroups come back in id order, limited to those created by the given
        // orgs, so 23 drops out without org 3. Group 24 is a child of 21 but under standard 13, so
        // it never appears.
        assertEquals(Arrays.asList(21L, 22L, 23L), service.queryGroupsByGroupId("bd_customergroup", 11L, 21L, ids(1L, 2L, 3L)));
        assertEquals(Arrays.asList(21L, 22L), service.queryGroupsByGroupId("bd_customergroup", 11L, 21L, ids(1L, 2L)));
    }

    @Test
    void defaultStandardSetsGroupOfDataAndItsDetails() {
        // Customer 31 starts in group 21 with a detail under the default standard; 32 has neither.
        // The update must therefore both change one detail and create another.
        save("bd_customer", "id", 31L, "group", 21L);
        save("bd_customer", "id", 32L);
        save("bd_customergroupdetail", "id", 41L, "standard", DEFAULT_CUSTOMER_STANDARD, "customer", 31L, "group", 21L, "createorg", 1L);
        ApiResult result = service.updateGroupStandard(customers(31L, 32L), 22L, DEFAULT_CUSTOMER_STANDARD);
        assertTrue(result.getSuccess());
        for (DynamicObject customer : BusinessDataServiceHelper.load("bd_customer", "group",
                new QFilter("id", "in", ids(31L, 32L)).toArray())) {
            assertEquals(22L, customer.get("group"));
        }
        Map<Long, Long> groupOfCustomer = new TreeMap<>();
        for (DynamicObject detail : BusinessDataServiceHelper.load("bd_customergroupdetail", "customer,group,createorg",
                new QFilter("standard", "=", DEFAULT_CUSTOMER_STANDARD).and("customer", "in", ids(31L, 32L)).toArray())) {
            // Each detail, old or new, is expected to carry org 2, the create org of group 22, in
            // place of the old detail's org 1.
            assertEquals(2L, detail.get("createorg"));
            groupOfCustomer.put(detail.getLong("customer"), detail.getLong("group"));
        }
        // TreeMap orders the entries by customer id, so the string comparison does not depend on
        // load order.
        assertEquals("{31=22, 32=22}", groupOfCustomer.toString());
    }

    @Test
    void otherStandardLeavesGroupOfDataAndOtherEntitiesFail() {
        save("bd_customer", "id", 33L, "group", 21L);
        // Under standard 11 the customer keeps group 21, and only a group detail for standard 11
        // is written.
        assertTrue(service.updateGroupStandard(customers(33L), 23L, 11L).getSuccess());
        assertEquals(21L, BusinessDataServiceHelper.loadSingleFromCache(33L, "bd_customer", "group").get("group"));
        assertTrue(BusinessDataServiceHelper.loadSingle("bd_customergroupdetail", "group",
                new QFilter("customer", "=", 33L).and("standard", "=", 11L).toArray()) != null);

        save("bd_projectgroup", "id", 51L, "createorg", 1L);
        DynamicObject project = BusinessDataServiceHelper.newDynamicObject("bd_project");
        // A bd_project is expected to get no success and error code 0001, even though group 51
        // exists.
        ApiResult result = service.updateGroupStandard(new DynamicObject[] { project }, 51L, 11L);
        assertFalse(result.getSuccess());
        assertEquals("0001", result.getErrorCode());
    }

    @Test
    void masterDataEachOrgMayUse() {
        // These details have no id and tie customers to the orgs that created them: 71 to org 1,
        // 72 to org 3 and 73 to org 2.
        save("bd_customergroupdetail", "customer", 71L, "createorg", 1L);
        save("bd_customergroupdetail", "customer", 72L, "createorg", 3L);
        save("bd_customergroupdetail", "customer", 73L, "createorg", 2L);
        Map<Long, Set<Long>> orgData = new HashMap<>();
        orgData.put(2L, ids(71L, 72L, 73L));
        orgData.put(3L, ids(72L, 73L));
        // Each org keeps only the data created by itself or an upper org. Org 2 keeps 71 (org 1)
        // and 73 (its own) and loses 72 of its sibling org 3. Org 3 keeps 72 and loses 73.
        Map<Long, Set<Long>> available = service.checkAvailableMasterData("bd_customer", orgData);
        assertEquals(ids(71L, 73L), available.get(2L));
        assertEquals(ids(72L), available.get(3L));
    }

    @Test
    void consistencyStepPutsDataIntoGroup() throws Exception {
        save("bd_customer", "id", 81L);
        Map<String, Object> param = new HashMap<>();
        param.put("entity", "bd_customer");
        param.put("dataIds", JSONArray.parseArray("[81]"));
        param.put("groupStrandId", DEFAULT_CUSTOMER_STANDARD.toString());
        UpdateMasterDataGroupService step = new UpdateMasterDataGroupService();
        // Without groupId, a CommonParam is refused as null; a bare map is refused as invalid.
        assertEquals("parameter should not be null",
                assertThrows(KDBizException.class, () -> step.execute(new CommonParam(param), null)).getMessage());
        assertEquals("invalid parameter", assertThrows(KDBizException.class, () -> step.execute(param, null)).getMessage());

        // The group id is given as an Integer and dataIds as a JSON array, with the default
        // standard under the key groupStrandId. The step must then set customer 81's group to 23L.
        param.put("groupId", 23);
        assertEquals(true, step.execute(new CommonParam(param), null).get("success"));
        assertEquals(23L, BusinessDataServiceHelper.loadSingleFromCache(81L, "bd_customer", "group").get("group"));
    }

    /**
     * Builds unsaved customers that carry only their ids, the form in which updateGroupStandard
     * receives data here.
     */
    private static DynamicObject[] customers(Long... ids) {
        DynamicObject[] customers = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            customers[i] = BusinessDataServiceHelper.newDynamicObject("bd_customer");
            customers[i].set("id", ids[i]);
        }
        return customers;
    }
}

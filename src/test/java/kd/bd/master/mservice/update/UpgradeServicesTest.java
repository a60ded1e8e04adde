/*
 * Lays the shipped schema afresh before each test, then fills tables with raw SQL or Host.save. It
 * runs an upgrade service the way the upgrade tool would, mostly through
 * beforeExecuteSqlWithResult. It compares the tables through Host.query, whose rows read as
 * columns joined by | and ended by ;. Parameterized tests load the customer, supplier or group
 * variants of a service by class name and run one check over each. The failure tests break a table
 * with a CHECK constraint, a unique index or a dropped table, and expect a result that is not a
 * success and carries an error text.
 */
package kd.bd.master.mservice.update;

import static kd.bd.master.mservice.Host.query;
import static kd.bd.master.mservice.Host.save;
import static kd.bd.master.mservice.Host.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bd.master.mservice.Host;
import kd.bd.master.mservice.upgrade.UpgradeReimburseLevel;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * The upgrade services as the upgrade tool calls them, on the shipped schema.
 */
class UpgradeServicesTest {

    @BeforeEach
    void freshSchema() {
        Host.freshSchema();
    }

    /**
     * Every service here gets the same version, id, route and SQL file name; only
     * UpgradeReimburseLevel is called through afterExecuteSqlWithResult.
     */
    private static UpgradeResult before(IUpgradeService service) {
        return service.beforeExecuteSqlWithResult("1.0", "1", "basedata", "bd.sql");
    }

    @Test
    void billParametersOfMasterDataFormsPresentInDesign() {
        // Only forms present in the design table get parameters. Customer keeps its own key x and
        // gains searchtype, and supplier gets a new row that also has maxreturndata. Warehouse
        // gets nothing from this service.
        sql("INSERT INTO t_meta_entitydesign VALUES ('bd_customer'), ('bd_supplier'), ('bd_warehouse')",
                "INSERT INTO t_bas_billparameter VALUES ('bd_customer', '{\"x\":1}')");
        assertTrue(before(new BaseDataUpgradeService()).isSuccess());
        assertEquals("bd_customer|{\"searchtype\":1,\"x\":1};bd_supplier|{\"maxreturndata\":1000,\"searchtype\":1};",
                query("SELECT * FROM t_bas_billparameter ORDER BY fformid"));
    }

    @Test
    void billParametersOfSupplyChainFormsPresentInDesign() {
        // This service handles warehouse and leaves customer alone, the reverse of the service
        // above.
        sql("INSERT INTO t_meta_entitydesign VALUES ('bd_customer'), ('bd_warehouse')");
        assertTrue(before(new BaseDataSbdUpgradeService()).isSuccess());
        assertEquals("bd_warehouse|{\"maxreturndata\":1000,\"searchtype\":1};", query("SELECT * FROM t_bas_billparameter"));
    }

    @Test
    void clearsControlCacheOfCustomerSupplierMaterial() {
        // This service returns null in place of a result, and its log line names the three entity
        // numbers.
        String log = Host.stderr(() -> assertNull(before(new MasterDataCtrlUpgradeService())));
        assertTrue(log.contains("[bd_customer, bd_supplier, bd_material]"), log);
    }

    @Test
    void fillsCustomerSupplierAndCreateOrgOfAddresses() {
        save("bd_customer", "id", 1L, "createorg", 100L);
        save("bd_supplier", "id", 2L, "createorg", 200L);
        // Rows 10, 11 and 13 carry only the text customer or supplier id, so the numeric column is
        // filled and the create org is taken from that customer or supplier. Row 12 already has
        // both and stays 9|9. Columns left unset read 0.
        sql("INSERT INTO t_bd_supplieraddress (fid, fcustomerid) VALUES (10, '1')",
                "INSERT INTO t_bd_supplieraddress (fid, fsupplierid) VALUES (11, '2')",
                "INSERT INTO t_bd_supplieraddress (fid, fcustomerid, fcustomer, fcreateorg) VALUES (12, '1', 9, 9)",
                "INSERT INTO t_bd_supplieraddress (fid, fcustomerid, fsupplierid) VALUES (13, NULL, '2')");
        assertTrue(before(new AddressDataUpgradeService()).isSuccess());
        assertEquals("10|1|0|100;11|0|2|200;12|9|0|9;13|0|2|200;",
                query("SELECT fid, fcustomer, fsupplier, fcreateorg FROM t_bd_supplieraddress ORDER BY fid"));
    }

    @Test
    void movesOldCustomerAddressesIntoAddressTables() {
        sql("INSERT INTO t_bd_customer (fid, fnumber) VALUES (1, 'C001')",
                "INSERT INTO t_bd_customer_l (fid, flocaleid, fname) VALUES (1, 'zh_CN', 'Acme')",
                "INSERT INTO t_bd_customeraddress VALUES (100, 1, '1'), (101, 1, '0')",
                "INSERT INTO t_bd_customeraddress_l VALUES ('a1', 100, 'zh_CN', 'Home', 'Street 1'),"
                        + " ('a2', 100, 'zh_TW', 'Home', 'Street 1'), ('a3', 101, 'zh_CN', 'Work', 'Street 2')");
        // Two runs must give the same rows, so a second run adds no copies.
        for (int run = 0; run < 2; run++) {
            assertTrue(before(new CustomerAddressDataUpgradeService()).isSuccess());
            // Each locale row of an old address becomes a locale row of the new one, and the
            // detail address joins the name and the text. The name is the customer's zh_CN name
            // followed by 地址, even for the zh_TW row. The entry id and default flag are kept.
            assertEquals("100|1|1|HomeStreet 1|a1|Acme地址;100|1|1|HomeStreet 1|a2|Acme地址;101|1|0|WorkStreet 2|a3|Acme地址;",
                    query("SELECT c.fentryid, a.fcustomerid, a.fdefault, a.fdetailaddress, l.fpkid, l.fname"
                            + " FROM t_bd_customeradd c JOIN t_bd_supplieraddress a ON a.fid = c.fcustomeraddress"
                            + " JOIN t_bd_supplieraddress_l l ON l.fid = a.fid WHERE a.fiscustomeradd = '1' ORDER BY l.fpkid"));
        }
    }

    @ParameterizedTest
    @CsvSource({ "kd.bd.master.mservice.update.CustomerDataUpgradeService, t_bd_customer",
            "kd.bd.master.mservice.update.SupplierDataUpgradeService, t_bd_supplier" })
    void typeLanguageAndBusinessDataFromBizPartner(String service, String table) throws Exception {
        // Record 1 has no type and takes type 2, address, link man, country and phone from the
        // business partner. Record 2 already has type 1 and its own business row, so it keeps type
        // 1 and phone 999 and gets no partner data.
        sql("INSERT INTO t_bd_bizpartner (fid, ftype, fcountryid, fphone) VALUES (10, '2', 7, '123')",
                "INSERT INTO t_bd_bizpartner_l (fid, flocaleid, faddress, flinkman) VALUES (10, 'zh_CN', 'Addr', 'Li')",
                "INSERT INTO " + table + " (fid, fbizpartnerid) VALUES (1, 10)",
                "INSERT INTO " + table + " (fid, fbizpartnerid, ftype) VALUES (2, 10, '1')",
                "INSERT INTO " + table + "_l (fpkid, fid, flocaleid) VALUES ('p1', 1, 'zh_CN'), ('p2', 2, 'zh_CN')",
                "INSERT INTO " + table + "_b (fid, fphone) VALUES (2, '999')");
        assertTrue(before((IUpgradeService) Class.forName(service).newInstance()).isSuccess());
        assertEquals("1|2;2|1;", query("SELECT fid, ftype FROM " + table + " ORDER BY fid"));
        assertEquals("1|Addr|Li;2|null|null;", query("SELECT fid, faddress, flinkman FROM " + table + "_l ORDER BY fid"));
        assertEquals("1|7|123;2|null|999;", query("SELECT fid, fcountryid, fphone FROM " + table + "_b ORDER BY fid"));
    }

    @ParameterizedTest
    @CsvSource({ "kd.bd.master.mservice.update.CustomerBizFuncUpService, t_bd_customer",
            "kd.bd.master.mservice.update.SupplierBizFuncUpService, t_bd_supplier" })
    void addsBusinessFunctionFour(String service, String table) throws Exception {
        // Function 4 is appended with a trailing comma, so 1,2 becomes 1,2,4,. A list that already
        // holds 4 is left as it is.
        sql("INSERT INTO " + table + " (fid, fbizfunction) VALUES (1, '1,2'), (2, '4,')");
        assertTrue(before((IUpgradeService) Class.forName(service).newInstance()).isSuccess());
        assertEquals("1|1,2,4,;2|4,;", query("SELECT fid, fbizfunction FROM " + table + " ORDER BY fid"));
    }

    @Test
    void failingInsertOfSupplierBusinessDataIsReported() {
        // The CHECK rejects the phone the service copies into the business table, so that insert
        // fails.
        sql("INSERT INTO t_bd_bizpartner (fid, fphone) VALUES (10, '123')",
                "INSERT INTO t_bd_supplier (fid, fbizpartnerid) VALUES (1, 10)",
                "ALTER TABLE t_bd_supplier_b ADD CHECK fphone <> '123'");
        UpgradeResult result = before(new SupplierDataUpgradeService());
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().startsWith("database execution failed"), result.getErrorInfo());
    }

    @Test
    void failingUpdateRollsBackAllBusinessFunctions() {
        // The CHECK allows at most five characters, so customer 2's new value 1,2,4, fails. The
        // expected rows show that customer 2 kept its old value.
        sql("INSERT INTO t_bd_customer (fid, fbizfunction) VALUES (1, '4'), (2, '1,2')",
                "ALTER TABLE t_bd_customer ADD CHECK LENGTH(fbizfunction) < 6");
        UpgradeResult result = before(new CustomerBizFuncUpService());
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().startsWith("database execution failed"), result.getErrorInfo());
        assertEquals("1|4;2|1,2;", query("SELECT fid, fbizfunction FROM t_bd_customer ORDER BY fid"));
    }

    @ParameterizedTest
    @CsvSource({ "kd.bd.master.mservice.update.CustomerGroupUpgradeService, t_bd_customergroup",
            "kd.bd.master.mservice.update.SupplierGroupUpgradeService, t_bd_suppliergroup",
            "kd.bd.master.mservice.update.MaterialGroupUpgradeService, t_bd_materialgroup" })
    void longNumbersAndFullNamesOfGroups(String service, String table) throws Exception {
        // Groups 4 and 5 sit under 6 although 6 has the larger id, so long numbers must follow
        // parent links, not id order. Group 5 gets 03!0301!030101 and full name D!E!F. Group 2's
        // en_US row has no matching parent name, and its full name stays null.
        sql("INSERT INTO " + table + " (fid, fparentid, fnumber) VALUES (1, 0, '01'), (2, 1, '0101'), (3, 0, '02'),"
                        + " (6, 0, '03'), (4, 6, '0301'), (5, 4, '030101')",
                "INSERT INTO " + table + "_l (fid, flocaleid, fname) VALUES (1, 'zh_CN', 'A'), (2, 'zh_CN', 'B'),"
                        + " (3, 'zh_CN', 'C'), (2, 'en_US', 'b'), (6, 'zh_CN', 'D'), (4, 'zh_CN', 'E'), (5, 'zh_CN', 'F')");
        assertTrue(before((IUpgradeService) Class.forName(service).newInstance()).isSuccess());
        assertEquals("1|01|A;2|01!0101|A!B;2|01!0101|null;3|02|C;4|03!0301|D!E;5|03!0301!030101|D!E!F;6|03|D;", query("SELECT g.fid, g.flongnumber, l.ffullname FROM "
                + table + " g JOIN " + table + "_l l ON l.fid = g.fid ORDER BY g.fid, l.flocaleid DESC"));
    }

    @Test
    void failingQueryGivesItsError() {
        // Without the language table the service's query fails, and its error text comes back in
        // the result.
        sql("DROP TABLE t_bd_customergroup_l");
        UpgradeResult result = before(new CustomerGroupUpgradeService());
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().startsWith("query data field failed"), result.getErrorInfo());
    }

    @Test
    void insertsPresetMaterialGroupsWhereNoneExist() {
        // With no material group present, seven preset groups 01 to 07 are inserted under org 1,
        // with 14 language rows in all.
        save("bos_org", "id", 1L, "number", "01");
        assertTrue(before(new MaterialGroupInsertService()).isSuccess());
        assertEquals("7|1|01!02!03!04!05!06!07|14;", query("SELECT COUNT(*), MAX(fcreateorgid),"
                + " LISTAGG(flongnumber, '!') WITHIN GROUP (ORDER BY fnumber), (SELECT COUNT(*) FROM t_bd_materialgroup_l)"
                + " FROM t_bd_materialgroup"));

        Host.freshSchema();
        // A single existing group is enough to stop the insert.
        save("bd_materialgroup", "id", 5L, "number", "01");
        assertTrue(before(new MaterialGroupInsertService()).isSuccess());
        assertEquals("0;", query("SELECT COUNT(*) FROM t_bd_materialgroup"));
    }

    @Test
    void serviceAttributeByMaterialType() {
        // Each material row maps to a service attribute id by its type; types 1 and 2 map to the
        // same id.
        sql("INSERT INTO t_bd_material_s VALUES (1, '1'), (2, '9'), (3, '7'), (4, '8'), (5, '2')");
        assertTrue(before(new MaterialServiceattributeDataUpgrade()).isSuccess());
        assertEquals("1|1194029484878120960;2|1194029708862343168;3|1194029878949760000;4|1194030110357899264;"
                + "5|1194029484878120960;", query("SELECT fid, fbasedataid FROM t_bd_mtsserviceattribute ORDER BY fid"));
        // Once a unique index on fpkid is in place, a second run over the rows already written is
        // expected to fail.
        sql("CREATE UNIQUE INDEX ON t_bd_mtsserviceattribute (fpkid)");
        assertFalse(before(new MaterialServiceattributeDataUpgrade()).isSuccess());
    }

    @Test
    void taxRatesTakeTheEnabledTaxationSystemOfTheirCountry() {
        // Country 86 has one enabled system, 50. Rates 60 and 65 point elsewhere or nowhere and
        // move to 50, so the log counts two updates. Rate 61 already has 50, and 62 of country 99
        // keeps its disabled 52.
        sql("INSERT INTO t_bd_taxationsys VALUES (50, 86, '1'), (51, 86, '0'), (52, 99, '0')",
                "INSERT INTO t_bd_taxrate VALUES (60, 86, 51), (61, 86, 50), (62, 99, 52)",
                "INSERT INTO t_bd_taxrate (fid, fcountry) VALUES (65, 86)");
        UpgradeResult result = before(new TaxRateUpgradeService());
        assertEquals("dataUpdate total:2 ,success: 2, fail: 0 ", result.getLog());
        assertEquals("60|50;61|50;62|52;65|50;", query("SELECT fid, ftaxationsys FROM t_bd_taxrate ORDER BY fid"));
    }

    @Test
    void reimburseLevelsPerUserAndCompanyOfItsMainOrg() {
        // User 1's main org 300 is not a company, so its company is the parent 200. User 2 has
        // reimburse level 0 and user 3 is not saved as a user, and neither gets a row.
        save("bos_org", "id", 200L, "parent", 1L, "iscompany", true);
        save("bos_org", "id", 300L, "parent", 200L, "iscompany", false);
        save("bos_user", "id", 1L, "mainorg", 300L);
        save("bos_user", "id", 2L, "mainorg", 300L);
        sql("INSERT INTO t_sec_user_e VALUES (1, 7), (2, 0), (3, 8)");
        UpgradeResult result = new UpgradeReimburseLevel().afterExecuteSqlWithResult("1.0", "1", "basedata", "er.sql");
        assertTrue(result.isSuccess());
        assertEquals("1|7|200;", query("SELECT fuser, freimburselevel, fcompany FROM t_er_reimbursesetting_rel"));
    }
}

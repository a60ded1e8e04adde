/*
 * Calls AddressDataService through its IAddressDataService interface, and MasterDataService and
 * MasterAddressDataService directly. Each test saves data with Host.save or builds it with
 * newDynamicObject. It then reads the entity store back with loadFromCache to check what was
 * saved, found or deleted. Each test uses its own customer, supplier or material ids, so rows
 * saved by one test never match another test's filters.
 */
package kd.bd.master.mservice;

import static kd.bd.master.mservice.Host.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bd.master.mservice.api.IAddressDataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The address and material services as other apps call them.
 */
class MasterDataServicesTest {

    private final IAddressDataService addressService = new AddressDataService();

    /**
     * Builds an unsaved address with no id; the test below reads its key back from the objects the
     * save returns.
     */
    private static DynamicObject address(Long customerId, String detail) {
        DynamicObject address = BusinessDataServiceHelper.newDynamicObject("bd_address");
        address.set("customerid", customerId);
        address.set("detailaddress", detail);
        return address;
    }

    private static Map<Object, DynamicObject> addressesOf(Long customerId) {
        return BusinessDataServiceHelper.loadFromCache("bd_address", new QFilter("customerid", "=", customerId).toArray());
    }

    @Test
    void savesCustomerAddresses() {
        // The result data is expected to be the saved objects as a DynamicObject array, each with
        // its primary key. That key is then used to find the stored copy and compare its detail
        // address.
        ApiResult result = addressService.saveCustomerAddress(Arrays.asList(address(1L, "Street 1"), address(1L, "Street 2")));
        assertTrue(result.getSuccess());
        assertEquals(2, addressesOf(1L).size());
        for (DynamicObject saved : (DynamicObject[]) result.getData()) {
            assertEquals(saved.getString("detailaddress"), addressesOf(1L).get(saved.getPkValue()).getString("detailaddress"));
        }
    }

    @Test
    void queriesCustomerAddressesByFilters() {
        save("bd_address", "id", 21L, "customerid", 2L, "default", true);
        save("bd_address", "id", 22L, "customerid", 2L, "default", false);
        save("bd_address", "id", 23L, "customerid", 3L, "default", true);
        // Both filters must hold: customer 2 or 3, and default true. That keeps 21 and 23 and
        // drops 22, and the keys are checked in that order.
        Map<Object, DynamicObject> found = addressService.getCustomerAddress(
                Arrays.asList(new QFilter("customerid", "in", Arrays.asList(2L, 3L)), new QFilter("default", "=", true)));
        assertEquals(Arrays.asList(21L, 23L), Arrays.asList(found.keySet().toArray()));
    }

    @Test
    void deletesCustomerAddressesById() {
        save("bd_address", "id", 31L, "customerid", 4L);
        save("bd_address", "id", 32L, "customerid", 4L);
        // Deleting 31 must leave 32 of the same customer in place.
        assertTrue(addressService.deleteCustomerAddress(Collections.singletonList(31L)).getSuccess());
        assertEquals(Collections.singleton(32L), addressesOf(4L).keySet());
    }

    @Test
    void newestBomVersionOfMaterialWithVersionsEnabled() {
        save("bd_material", "id", 1L, "isenablematerialversion", true);
        save("bd_material", "id", 2L, "isenablematerialversion", false);
        save("bd_material", "id", 3L, "isenablematerialversion", true);
        save("bd_bomversion", "id", 11L, "material", 1L, "createtime", new Date(1000));
        save("bd_bomversion", "id", 12L, "material", 1L, "createtime", new Date(3000));
        save("bd_bomversion", "id", 13L, "material", 1L, "createtime", new Date(2000));
        save("bd_bomversion", "id", 14L, "material", 2L, "createtime", new Date(2000));
        MasterDataService service = new MasterDataService();
        // Material 1 has versions enabled and three BOM versions, and 12 has the latest createtime
        // (3000), so its id comes back as a string. Each of the following gives null: material 2
        // has a version but versions disabled, material 3 has versions enabled but none saved, and
        // material 0 does not exist.
        assertEquals("12", service.getVersionByMaterial(1L));
        assertNull(service.getVersionByMaterial(2L));
        assertNull(service.getVersionByMaterial(3L));
        assertNull(service.getVersionByMaterial(0L));
    }

    @Test
    void supplierAddressesAsJson() {
        save("bd_address", "id", 41L, "supplierid", 5L, "default", true, "admindivision", 9L, "detailaddress", "S1");
        save("bd_address", "id", 42L, "supplierid", 5L, "default", false, "detailaddress", "S2");
        save("bd_address", "id", 43L, "customerid", 5L, "default", true, "detailaddress", "C1");
        MasterAddressDataService service = new MasterAddressDataService();
        // The last argument limits the result to default addresses: false gives both 41 and 42.
        // Address 43 never appears, because 5 is its customerid, not its supplierid.
        assertEquals(2, JSONArray.parseArray(service.getSupplierAddress("bd_supplier", Arrays.asList(5L), false)).size());
        // The expected JSON shows a set basedata field as an object holding only its id and an
        // unset one as an empty object. The unset customerid is left out.
        assertEquals(JSONArray.parseArray("[{\"admindivision\":{\"id\":9},\"default\":true,\"detailaddress\":\"S1\",\"id\":41,"
                + "\"supplierid\":5,\"timezone\":{}}]"), JSONArray.parseArray(service.getSupplierAddress("bd_supplier", Arrays.asList(5L), true)));
        // A wrong entity number, or an empty id list, is answered with a plain message string
        // instead of JSON.
        assertEquals("调用供应商地址接口，标识请传入供应商的标识。", service.getSupplierAddress("bd_customer", Arrays.asList(5L), true));
        assertEquals("请传入供应商的主键。", service.getSupplierAddress("bd_supplier", Collections.emptyList(), true));
    }

    @Test
    void customerAddressesAsJson() {
        save("bd_address", "id", 51L, "customerid", 6L, "default", true, "detailaddress", "C1");
        save("bd_address", "id", 52L, "customerid", 6L, "default", false, "detailaddress", "C2");
        save("bd_address", "id", 53L, "supplierid", 6L, "default", true, "detailaddress", "S1");
        MasterAddressDataService service = new MasterAddressDataService();
        assertEquals(2, JSONArray.parseArray(service.getCustomerAddress("bd_customer", Arrays.asList(6L), false)).size());
        // Mirrors the supplier test: only 51 is both default and of customer 6, and address 53 is
        // left out because 6 is its supplierid.
        assertEquals(JSONArray.parseArray("[{\"admindivision\":{},\"customerid\":6,\"default\":true,\"detailaddress\":\"C1\","
                + "\"id\":51,\"timezone\":{}}]"), JSONArray.parseArray(service.getCustomerAddress("bd_customer", Arrays.asList(6L), true)));
        assertEquals("调用客户地址接口，标识请传入客户的标识。", service.getCustomerAddress("bd_supplier", Arrays.asList(6L), true));
        // A null id list is answered with the message asking for customer keys.
        assertEquals("请传入客户的主键。", service.getCustomerAddress("bd_customer", null, true));
    }
}

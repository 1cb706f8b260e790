/*
 * Unit tests for two rules the payment code rests on: how Allocator splits an amount into SMS
 * prices, and how ServicesXmlParser reads the shipped raw services.xml into an OrderInfo. The
 * allocate helper builds a DenominationSet from flat pairs, and assertServices checks the parsed
 * settings for Lithuania. The parsing test runs twice on the same file, once with whitespace
 * between the tags and once without.
 */
package com.velmetro.android;

import static org.junit.Assert.assertEquals;

import com.velmetro.allocation.Allocation;
import com.velmetro.allocation.Allocator;
import com.velmetro.allocation.DenominationSet;
import com.velmetro.android.config.ItemGroup;
import com.velmetro.android.config.OrderInfo;
import com.velmetro.android.config.PaymentAmounts;
import com.velmetro.android.config.PriceType;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;

/** The rules payments rest on: the split of an amount into SMS prices, the services file. */
public class RulesTest {
    /**
     * The varargs list is read as pairs: the first number of each pair is a price, and the second
     * is the value it counts for. An odd-length list throws ArrayIndexOutOfBoundsException.
     */
    private static Allocation allocate(int number, int... priceValuePairs) {
        DenominationSet denominations = new DenominationSet();
        for (int i = 0; i < priceValuePairs.length; i += 2) {
            denominations.addAmount(priceValuePairs[i], priceValuePairs[i + 1]);
        }
        return new Allocator(denominations).allocate(number);
    }

    @Test
    public void allocatorReachesTheAmountWithFewestParts() {
        // The parts are prices and getAmount sums their values. Here 200 is met by two 130s, so
        // the result is [200, 200] with 260, not a mix of 60s and 130s.
        Allocation owner = allocate(200, 100, 60, 200, 130);
        assertEquals(Arrays.asList(200, 200), owner.getParts());
        assertEquals(260, owner.getAmount());
        // With 100s and 300s, the expected split reaches 500 exactly in three parts, rather than
        // 600 in two.
        assertEquals(Arrays.asList(100, 100, 300), allocate(500, 100, 100, 300, 300).getParts());
        // Two 200s (400) are expected here rather than one 500, even though the single part would
        // also cover 300.
        Allocation over = allocate(300, 200, 200, 500, 500);
        assertEquals(Arrays.asList(200, 200), over.getParts());
        assertEquals(400, over.getAmount());
    }

    @Test
    public void servicesXmlParses() throws Exception {
        // The \A delimiter makes the whole stream a single token, so next() returns the entire
        // file as one string.
        String shipped = new Scanner(ResourceLoader.openResource("raw", "services.xml"), "UTF-8").useDelimiter("\\A").next();
        // the same file without the whitespace between tags parses the same
        for (String xml : new String[] {shipped, shipped.replaceAll(">\\s+<", "><")}) {
            // Both variants must give the same result, so the parser may not depend on whitespace
            // text nodes.
            assertServices(new ServicesXmlParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getConfig());
        }
    }

    private static void assertServices(OrderInfo config) {
        assertEquals("EUR", config.getBaseCurrency());
        assertEquals(PriceType.END_OWNER_PRICE, config.getPriceType());
        // date is read as a field, not through a getter.
        assertEquals("2014-06-01 12:00:00", config.date);
        ItemGroup lt = config.getParameters().get("LT");
        assertEquals("EUR", lt.getChargeCurrency());
        assertEquals(246, lt.getMobileCountryCode());
        assertEquals(3, lt.getItems().size());
        // Items are kept in file order, so index 1 is the second price in the LT group.
        PaymentAmounts second = (PaymentAmounts) lt.getItems().get(1);
        // A delta of 0 means the parsed doubles must match these literals exactly.
        assertEquals(2.00, second.getChargeAmount(), 0);
        assertEquals(2.42, second.getTax(), 0);
        assertEquals(1.30, second.getPaidAmount(), 0);
        assertEquals("1338", second.getNumber());
        assertEquals("VMT", second.getKeyword());
        assertEquals(Arrays.asList("01"), second.getMobileNetworkCodes());
        // The third item lists two network codes, so one price can cover several operators.
        assertEquals(Arrays.asList("02", "03"), ((PaymentAmounts) lt.getItems().get(2)).getMobileNetworkCodes());
    }
}

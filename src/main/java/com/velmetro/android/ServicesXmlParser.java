/*
 * Builds an OrderInfo by SAX-parsing services XML, either from a given stream or from services.xml
 * in app storage, which is seeded from the bundled resource the first time. refreshServices builds
 * a query from the current config's base currency, charge type and country codes, fetches new XML
 * over HTTP and parses it with a second parser. It overwrites the stored file only when that parse
 * yields a base currency and a price type. The handler callbacks share the current country, the
 * current amount and the flag fields while a document is parsed.
 */
package com.velmetro.android;

import android.content.Context;

import com.velmetro.android.config.ItemGroup;
import com.velmetro.android.config.OrderInfo;
import com.velmetro.android.config.PaymentAmounts;
import com.velmetro.android.config.PriceType;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds an OrderInfo from the short-tag services XML. A country group and an
 * amount are created at their start tags. Each flag is set in startElement and cleared by the next
 * characters call, so only the first text chunk of an element is taken.
 */
public class ServicesXmlParser extends DefaultHandler {
	
	/**
	 * Set from the cd text and used as the map key when c closes, so cd must appear before the
	 * closing c tag.
	 */
	private String currentCountryCode;
	private ItemGroup currentCountry;	
	/**
	 * Replaced at each am start tag and added to currentCountry when am closes, so an am element
	 * must sit inside a c element, where currentCountry already exists.
	 */
	private PaymentAmounts currentAmount;
	private OrderInfo config = new OrderInfo();
	
	/**
	 * characters tests these flags in a fixed order and handles only the first one that is set.
	 */
	boolean inChargeType = false;
	boolean inBaseCurrency = false;
	boolean inUpa = false;
	boolean inCountryCode = false;
	boolean inChargeCurrency = false;
	
	boolean inUpperAmountBase = false;
	boolean inUpperAmount = false;
	boolean inPaidAmount = false;
	boolean inRequestedAmount = false;
	boolean inNumber = false;
	boolean inKeyword = false;
	boolean inMnc = false;
	boolean inMcc = false;

	public ServicesXmlParser(Context context) throws IOException, SAXException, ParserConfigurationException {
		InputStream is = loadServicesFile(context);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		javax.xml.parsers.SAXParser saxParser = factory.newSAXParser();
		// The stream is closed even if parsing fails; the stream-taking constructor leaves closing
		// to its caller.
		try {
			saxParser.parse(is, this);
		} finally {
			is.close();
		}
	}

	public ServicesXmlParser(InputStream is) throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		javax.xml.parsers.SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(is, this);
	}
	
	// Copies the bundled services.xml into private storage on first use
	private InputStream loadServicesFile(Context context) throws IOException {
		InputStream is;
		try {
			is = context.openFileInput("services.xml");
		} catch (FileNotFoundException e) {
			// With no stored copy yet, the bundled file is copied in 4096-byte chunks, and the
			// method then calls itself to open the copy it just wrote.
			InputStream defaultStream = ResourceLoader.openResource("raw", "services.xml");
			FileOutputStream outputStream = context.openFileOutput("services.xml", Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			for (int read; (read = defaultStream.read(buffer)) != -1; ) {
				outputStream.write(buffer, 0, read);
			}
			defaultStream.close();
			outputStream.close();
			is = loadServicesFile(context);
		}
		return is;
	}

	public OrderInfo getConfig() {
		return config;
	}

	public void refreshServices(Context context) {
		String request = "";
		StringBuilder builder = new StringBuilder();
		
		// For example, base currency EUR, price type END_OWNER_PRICE and countries DE and FR give
		// "?baseCurrency=EUR&chargeType=0&countries%5B%5D=DE&countries%5B%5D=FR", where %5B%5D is
		// the encoded "[]" and countries follow the map's iteration order.
		builder.append(request + "?baseCurrency=" + getConfig().getBaseCurrency());
		// Any other price type, null included, sends 1.
		builder.append(request + "&chargeType=" + (getConfig().getPriceType() == PriceType.END_OWNER_PRICE ? "0" : "1"));
		for (Map.Entry<String, ItemGroup> country : getConfig().getParameters().entrySet()) {
			builder.append(request + "&countries%5B%5D=" + country.getKey());
		}
		request = builder.toString();
		
		HttpClient client = new DefaultHttpClient();
		try {
			// The velmetro.servicesUrl system property replaces the default endpoint, and the
			// query string is appended to it directly.
			HttpGet method = new HttpGet(System.getProperty("velmetro.servicesUrl", "https://www.payment-gateway.example/mp-sdk/services-generate") + request);
			HttpResponse response = client.execute(method);
			// The "\\A" delimiter makes next() return the whole body as one token. An empty body
			// gives no token and fails to parse, so the stored file stays.
			Scanner scanner = new Scanner(response.getEntity().getContent()).useDelimiter("\\A");
			String xmlString = scanner.hasNext() ? scanner.next() : "";
			try {
				ServicesXmlParser xmlParser = new ServicesXmlParser(new ByteArrayInputStream(xmlString.getBytes()));
				// A SAX or configuration failure is caught and logged, so a bad response leaves
				// the stored file unchanged.
				if(
						xmlParser.getConfig() != null &&
						xmlParser.getConfig().getBaseCurrency() != null &&
						xmlParser.getConfig().getPriceType() != null
					) {
						// Stores the raw fetched text, so the next load parses exactly what the
						// server returned.
						FileOutputStream servicesStream = context.openFileOutput("services.xml" , Context.MODE_PRIVATE);
						servicesStream.write(xmlString.getBytes());
						servicesStream.close();
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally releases the connection on success
			// and on failure alike.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String text = new String(ch, start, length);

		if(inChargeType) {
			config.setPriceCode(text);
			inChargeType = false;
		} else if(inBaseCurrency) {
			config.setBaseCurrency(text);
			inBaseCurrency = false;
		} else if(inUpa) {
			config.setDate(text);
			inUpa = false;
		} else if(inCountryCode) {
			currentCountryCode = text;
			inCountryCode = false;
		} else if(inChargeCurrency) {
			currentCountry.setChargeCurrency(text);
			inChargeCurrency = false;
		} else if(inUpperAmountBase) {
			// Numeric tags go through Double.parseDouble, whose unchecked NumberFormatException on
			// bad text ends the whole parse.
			currentAmount.setChargeAmount(Double.parseDouble(text));
			inUpperAmountBase = false;
		} else if(inUpperAmount) {
			currentAmount.setTax(Double.parseDouble(text));
			inUpperAmount = false;
		} else if(inPaidAmount) {
			currentAmount.setPaidAmount(Double.parseDouble(text));
			inPaidAmount = false;
		} else if(inRequestedAmount) {
			currentAmount.setRequestedAmount(Double.parseDouble(text));
			inRequestedAmount = false;
		} else if(inNumber) {
			currentAmount.setNumber(text);
			inNumber = false;
		} else if(inKeyword) {
			currentAmount.setKeyword(text);
			inKeyword = false;
		} else if(inMnc) {
			// mnc holds pipe-separated codes; for example, "01|02|10" becomes the list [01, 02,
			// 10], and the pipe is escaped because split takes a regex.
			currentAmount.setMobileNetworkCodes(Arrays.asList(text.split("\\|")));
			inMnc = false;		
		} else if(inMcc) {
			// Parsed as an int, so leading zeros are lost; for example, "020" becomes 20.
			currentCountry.setMobileCountryCode(Integer.parseInt(text));
			inMcc = false;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Only am and c need handling at their end tags: closing am adds the finished amount to
		// the current country, and closing c stores the country under its code.
		if(qName.equals("am")) {
			currentCountry.addItem(currentAmount);
		} else if(qName.equals("c")) {
			config.putParameter(currentCountryCode, currentCountry);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Tags are matched on qName exactly as written in the document.
		if(qName.equals("ct")) {
			inChargeType = true;
		} else if(qName.equals("bc")) {
			inBaseCurrency = true;
		} else if(qName.equals("upa")) {
			inUpa = true;
		} else if(qName.equals("c")) {
			currentCountry = new ItemGroup();
		} else if(qName.equals("cd")) {
			inCountryCode = true;
		} else if(qName.equals("cr")) {
			inChargeCurrency = true;
		} else if(qName.equals("am")) {
			currentAmount = new PaymentAmounts();
		} else if(qName.equals("uab")) {
			inUpperAmountBase = true;
		} else if(qName.equals("ua")) {
			inUpperAmount = true;
		} else if(qName.equals("ab")) {
			inPaidAmount = true;
		} else if(qName.equals("a")) {
			inRequestedAmount = true;
		} else if(qName.equals("n")) {
			inNumber = true;
		} else if(qName.equals("k")) {
			inKeyword = true;
		} else if(qName.equals("mnc")) {
			inMnc = true;
		} else if(qName.equals("mcc")) {
			inMcc = true;
		}
	}
}

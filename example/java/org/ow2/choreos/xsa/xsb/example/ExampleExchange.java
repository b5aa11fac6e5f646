package org.ow2.choreos.xsa.xsb.example;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.data.Exchange;

/**
 * The example middleware's exchange: the text that a primitive carries.
 */
public class ExampleExchange implements Exchange<String> {

	protected String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void reset() {
		this.data = null;
	}
}

package org.ow2.choreos.xsa.xsb.platforms.apis.generic;

import java.util.ArrayList;

import org.ow2.choreos.xsa.xsb.platforms.apis.generic.esb.ESBCommunicationManager;
import org.ow2.choreos.xsa.xsb.specifications.parsers.dl.TSystemID;
import org.ow2.choreos.xsa.xsb.specifications.parsers.ga.TMainscope;
import org.ow2.choreos.xsa.xsb.specifications.parsers.gaMessage.GaMessage;

/**
 * The GA messages built for one mapped callback, in order, with the GA mainscope and the id of the
 * system they are sent from and the ESB that carries them.
 */
public class Callback {

	protected ArrayList<GaMessage> messages;
	protected TMainscope gaSource;
	protected TSystemID source;
	protected ESBCommunicationManager esbManager;

	public Callback(ArrayList<GaMessage> messages, TMainscope gaSource,
			TSystemID source, ESBCommunicationManager esbManager) {
		this.messages = messages;
		this.gaSource = gaSource;
		this.source = source;
		this.esbManager = esbManager;
	}

	public ArrayList<GaMessage> getMessages() {
		return messages;
	}
}

/*
 * Collection of recipients indexed by email address, so each address appears at most once.
 */
package com.pellevex.decimator.model.carriermonitor.email;

import java.util.ArrayList;
import java.util.HashMap;

public class Recipients {
	
	private HashMap<String, Recipient> _recipients = new HashMap<String, Recipient>();
	
	public boolean recipientExists(Recipient recipient) {
		return _recipients.containsKey(recipient.getEmailAddress());
	}
	
	/**
	 * Adding a recipient whose address is already present replaces the earlier one.
	 */
	public void add(Recipient recipient) {
		_recipients.put(recipient.getEmailAddress(), recipient);
	}
	
	public void remove(Recipient recipient) {
		_recipients.remove(recipient.getEmailAddress());
	}
	
	public Recipient get(String emailAddress) {
		return _recipients.get(emailAddress);
	}
	
	/**
	 * Returns new Recipient copies in HashMap iteration order, which is unspecified, so changes to
	 * the returned list leave this collection unchanged.
	 */
	public ArrayList<Recipient> getRecipients() {
		ArrayList<Recipient> recipients = new ArrayList<Recipient>();
		
		for (Recipient recipient: _recipients.values()) {
			recipients.add(new Recipient(recipient.getEmailAddress(), recipient.getName(), recipient.getRecipientStyle()));
		}
		
		return recipients;
	}
}

/*
 * One email recipient: an address, a display name and a RecipientStyle choosing the email format,
 * all fixed at construction. Recipients keys its map by the address, so two Recipient objects with
 * the same address count as one entry there.
 */
package com.pellevex.decimator.model.carriermonitor.email;

public class Recipient {
    public static final String DEFAULT_EMAIL_ADDRESS = "";
    public static final String DEFAULT_NAME = "";
    public static final RecipientStyle DEFAULT_RECIPIENT_STYLE = RecipientStyle.SIMPLE_TEXT;

    private String _emailAddress = DEFAULT_EMAIL_ADDRESS;
    private String _name = DEFAULT_NAME;
    private RecipientStyle _recipientStyle = DEFAULT_RECIPIENT_STYLE;

    public Recipient(String emailAddress, String name, RecipientStyle recipientStyle) {
        _emailAddress = emailAddress;
        _name = name;
        _recipientStyle = recipientStyle;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public String getName() {
        return _name;
    }

    public RecipientStyle getRecipientStyle() {
        return _recipientStyle;
    }

}

/*
 * Holds one trap recipient as an address, port and community string, set only in the constructor
 * and read through getters.
 */
package com.pellevex.decimator.model.carriermonitor.snmp;

public class TrapDestination {
	// constants
	public static final String DEFAULT_IP_ADDRESS = "";
	/**
	 * 162 is the port that SNMP assigns to trap receivers.
	 */
	public static final int DEFAULT_PORT = 162;
	public static final String DEFAULT_COMMUNITY = "";

	// data
	private String _ipAddress = DEFAULT_IP_ADDRESS;
	private int _port = DEFAULT_PORT;
	private String _community = DEFAULT_COMMUNITY;

	/**
	 * Constructor
	 */
	public TrapDestination(String ipAddress, int port, String community) {
		_ipAddress = ipAddress;
		_port = port;
		_community = community;
	}

	/////////////////////////////////////////
	// getters
	/////////////////////////////////////////
	public String getIpAddress() {
		return _ipAddress;
	}
	public int getPort() {
		return _port;
	}
	public String getCommunity() {
		return _community;
	}

	@Override
	public String toString() {
		return "IpAddress=" + _ipAddress + ", Port=" + _port + ", Community=" + _community;
	}
}

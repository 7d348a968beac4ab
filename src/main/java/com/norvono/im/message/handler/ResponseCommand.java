/*
 * Holds one expected response for a request: a type byte, a service ID and the response command
 * number, stored as given and read back by ResponseList callers.
 */
package com.norvono.im.message.handler;

class ResponseCommand {
	byte type;
	int serviceID;
	int command;

	public ResponseCommand(byte type, int serviceID, int respCmd) {
		this.type = type;
		this.serviceID = serviceID;
		this.command = respCmd;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getServiceID() {
		return serviceID;
	}

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}
}

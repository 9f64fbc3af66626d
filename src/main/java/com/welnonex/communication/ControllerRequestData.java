/*
 * Abstract base that stores a RequestType given at construction and exposes it through
 * getRequestType; no setter exists, so the type never changes.
 */
package com.welnonex.communication;

public abstract class ControllerRequestData {

	// ==================================
	// Fields
	// ==================================

	private RequestType	_requestType;

	// ==================================
	// Constructors
	// ==================================

	public ControllerRequestData(RequestType requestType) {
		// A null type is kept as is and later returned as null.
		_requestType = requestType;
	}

	// ==================================
	// Getters
	// ==================================

	public RequestType getRequestType() {
		return _requestType;
	}

	// ==================================
	// Utilities
	// ==================================

	public static enum RequestType {

		DELETE_REC, UPDATE_REC, ADD_REC_TO_RING_ENTRY, DELETE_RING_ENTRY, ADD_RING_ENTRY, UPDATE_RING_ENTRY, ADD_CONTACTS_FROM_OTHER_RINGS, DELETE_RING,UPDATE_RING,UPDATE_RING_SETTINGS,UPDATE_RING_REMOVE_USER,GETMETADATA,ALL_CONFIG_DATA
	}
}

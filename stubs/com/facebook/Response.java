// Stand-in for the Facebook SDK 3.x Response: a Graph answer, or no object and an error.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Errors show only in toString; the SDK's Response also has getError.
 */
public class Response {
	private final GraphObject graphObject;
	private final String error;

	Response(GraphObject graphObject, String error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** The answer, or null when the request failed. */
	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? "error: " + error : graphObject.getInnerJSONObject()) + "}";
	}
}

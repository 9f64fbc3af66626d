/*
 * Common base type letting role and property operations share one changes array; null fields are
 * left out of the JSON.
 */
package com.welnonex.communication.pojos.entityupdate.propertyupdate;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class RoleOrPropertyOperation extends Pojo {
}

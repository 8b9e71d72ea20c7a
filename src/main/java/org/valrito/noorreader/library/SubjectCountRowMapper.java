/*
 * Turns each row of the subject-count raw query into a SubjectCount built from its id, name and
 * integer count columns, in order.
 */
package org.valrito.noorreader.library;

import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;

import unnamed.SubjectCount;

public final class SubjectCountRowMapper implements RawRowObjectMapper {

	public SubjectCountRowMapper() {
	}

	@Override
	public SubjectCount mapRow(String[] columnNames, DataType[] columnTypes, Object[] columns){
		return new SubjectCount((String)columns[0], (String)columns[1], (Integer)columns[2]);
	}
}

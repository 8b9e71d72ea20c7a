/*
 * Builds search-index documents whose own declared fields hold AbstractField objects configured
 * from FieldInfo annotations. init scans the concrete class's declared fields, creates one field
 * object per qualifying field, copies the annotation settings onto it, assigns it into the
 * document and records it in abstractFields. newDoc runs the constructor and init only once per
 * class: it serializes that first instance into a static cache and, on later calls, deserializes a
 * fresh copy from those bytes. setFieldValue then fills values into the field objects that init
 * placed.
 */
package org.valrito.nse.common.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.DocumentException;
import unnamed.FieldInfo;
import unnamed.IndexRecord;

/**
 * Abstract class for document in index
 *
 */
public abstract class AbstractDocument implements Serializable, IndexRecord {

	/**
	 * Keyed by document class; holds the serialized bytes of the first initialized instance. It is
	 * static, so every newDoc call shares it, and only newDoc writes to it.
	 */
	private static HashMap<Class<?>, byte[]> newDocCache = new HashMap<>();

	public static enum FieldPrurality {

		SINGLE, ARRAY, LINKEDLIST
	};

	/**
	 * Replaced on each init call, so running init twice does not duplicate entries; the order
	 * follows getDeclaredFields.
	 */
	private LinkedList<AbstractField> abstractFields = new LinkedList<>();

	/**
	 * Class.newInstance needs an accessible no-arg constructor on each AbstractField subclass used
	 * in a document.
	 */
	private AbstractField getAbstractField(Field field, FieldInfo fieldInfo) throws IllegalAccessException, InstantiationException {

		AbstractField o = (AbstractField) field.getType().newInstance();
		o.setStore(fieldInfo.stored());
		o.setName(fieldInfo.fieldName());
		o.setPrurality(fieldInfo.prurality());
		o.setIndexTimeBoost(fieldInfo.IndexTimeBoost());
		o.setQueryTimeBoost(fieldInfo.QueryTimeBoost());
		o.setSnippetSource(fieldInfo.snippetSource());
		o.setHighlightState(fieldInfo.highlight());
		o.setFacetState(fieldInfo.facet());
		return o;
	}

	/**
	 * For example, the first call for a class X constructs and caches X; a second call returns a
	 * deserialized copy that shares no objects with the first. Deserialization does not run X's
	 * constructor or init, so a copy's state comes only from the cached bytes.
	 */
	public static Object newDoc(Class<?> clazz) throws Exception {
		byte[] serialized = newDocCache.get(clazz);

		/*
		 * If serialized version of such object does'nt exists in cache, then
		 * this is created from original constructor
		 */
		if (!newDocCache.containsKey(clazz)) {
			// clazz needs an accessible no-arg constructor and must extend AbstractDocument, or
			// the cast on the next line throws ClassCastException.
			Object obj = clazz.newInstance();
			((AbstractDocument) obj).init();
			Serializable a = (Serializable) obj;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
			ObjectOutputStream ostream = null;

			try {
				ostream = new ObjectOutputStream(byteArrayOutputStream);
				// Writes the whole object graph. A field object referenced both from a document
				// field and from abstractFields is written once, so in each copy both references
				// still point to the same object.
				ostream.writeObject(a);
			} catch (IOException e) {
				throw new DocumentException(e);
			} finally {
				if (ostream != null) {
					try {
						ostream.close();
					} catch (IOException e) {
					}
				}
			}

			// Read after the finally block has closed the object stream, which flushes any
			// buffered data into the byte array.
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			// Reached only when writing succeeded; after an IOException nothing is cached, so the
			// next call for the class takes this branch again.
			newDocCache.put(clazz, byteArray);
			// The first caller receives the live instance that was serialized, not a copy.
			return obj;
		} else {
			Object copy = null;
			if (serialized == null) {
				throw new IllegalArgumentException("The byte[] must not be null");
			}
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(serialized);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bytesIn);
				// Each readObject builds a new graph, so documents created from the cache never
				// share field objects with one another.
				copy = ois.readObject();
				System.out.println("Create object from cache");
			} catch (ClassNotFoundException ex) {
				throw new DocumentException(ex);
			} catch (IOException ex) {
				throw new DocumentException(ex);
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException ex) {
					}
				}
			}
			return copy;
		}
	}

	private void setPropertiesFromAnnotation() throws Exception {
		Field[] fields = this.getClass().getDeclaredFields();

		for (Field field : fields) {
			FieldInfo fieldInfo = field.getAnnotation(FieldInfo.class);
			if (fieldInfo == null) {
				throw new Exception("Some field restrict class: " + this.getClassName() + "has not annotated");
			} else {
				AbstractField o = (AbstractField) field.getType().newInstance();
				o.setStore(fieldInfo.stored());
				o.setName(fieldInfo.fieldName());
				o.setPrurality(fieldInfo.prurality());
				o.setIndexTimeBoost(fieldInfo.IndexTimeBoost());
				o.setQueryTimeBoost(fieldInfo.QueryTimeBoost());
				o.setSnippetSource(fieldInfo.snippetSource());
				o.setHighlightState(fieldInfo.highlight());
				setValueOfTheField(field, o);
			}
		}
	}

	/**
	 * Only fields whose type's direct superclass is AbstractField qualify, so a field typed as a
	 * subclass of, for example, TextField is skipped. Fields declared in superclasses are skipped
	 * too, because getDeclaredFields covers only this class. A qualifying field without FieldInfo
	 * throws. Instantiation and access errors are logged instead of rethrown, which leaves the
	 * list holding the fields processed before the error.
	 */
	public void init() throws Exception {
		abstractFields = new LinkedList<>();

		try {
			Field[] fields = this.getClass().getDeclaredFields();

			for (int i = 0; i < fields.length; i++) {
				final Field field = fields[i];
				if (field.getType().getSuperclass() == AbstractField.class) {

					FieldInfo fieldInfo = field.getAnnotation(FieldInfo.class);
					if (fieldInfo == null) {
						throw new Exception("Some field restrict class: " + this.getClassName() + " has not annotated");
					}

					AbstractField o = getAbstractField(field, fieldInfo);
					// Needed before the reflective write so that private fields can be assigned;
					// setValueOfTheField does not make the field accessible itself.
					field.setAccessible(true);
					setValueOfTheField(field, o);
					abstractFields.add(o);
				}
			}
		} catch (InstantiationException ex) {
			Logger.getLogger(AbstractDocument.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * getField finds public fields only. The object that receives the value is the one already
	 * stored in the field, so init must have run first, as newDoc ensures. An empty field gives a
	 * NullPointerException at the set call, and a value that valueIsValid rejects is dropped
	 * without any error.
	 */
	public void setFieldValue(String fieldName, Object value) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
		final Field field = getClass().getField(fieldName);
		AbstractField o = (AbstractField) Class.forName(field.getType().getCanonicalName()).newInstance();
		// TODO: How to check field value type & Class Object bullet proof ?

		o = (AbstractField) field.get(this);
		o.set(value);

		setValueOfTheField(field, o);
	}

	private String getNameOfTheField(Field field) {
		return field.getName();
	}

	private Object getValueOfTheField(Field field) throws IllegalAccessException {
		return field.get(this);
	}

	/**
	 * Throws IllegalAccessException for a field that is not accessible unless setAccessible was
	 * called on it earlier.
	 */
	private void setValueOfTheField(Field field, Object value) throws IllegalAccessException {
		Field field1 = field;
		field1.set(this, value);
	}

	public LinkedList<AbstractField> fieldList() {
		return null;
	}

	public String getClassName() {
		return null;
	}

	public void setValue(Object val) {
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public LinkedList<AbstractField> getFields() {
		return abstractFields;
	}

	public int fieldNumber() {
		return 0;
	}

	public Class getType() {
		return null;
	}

	public void setFieldValue(AbstractField field, String value) {
	}
}

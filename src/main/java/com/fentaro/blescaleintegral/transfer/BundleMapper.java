/*
 * Copies public fields of an object to and from an Android Bundle by reflection. toBundle walks
 * the object's public fields and writes String, int, long, float and double values under the
 * annotated name or the field name. fromBundle walks the bundle's keys and assigns each stored
 * value to the public field with exactly that name, so keys are matched against field names, not
 * annotation names. fromIntent hands an Intent's extras to fromBundle.
 */
package com.fentaro.blescaleintegral.transfer;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Set;

public class BundleMapper {

	/**
	 * Returns false at the first field whose type is not one of the five handled ones or whose
	 * read throws; values already put stay in the bundle. getFields also returns inherited and
	 * static public fields.
	 */
	boolean toBundle(Object obj, Bundle bundle, boolean isBase) {
		// 获取obj类的所有公有属性
		Field[] fields = obj.getClass().getFields();

		for (Field field : fields) {
			String key, typeName;

			// 获取每个属性的注释和类型
			BundleField annotation = field.getAnnotation(BundleField.class);
			Class<?> type = field.getType();

			// 填充key
			if (annotation != null && annotation.name().length() > 0)
				key = annotation.name();
			else
				key = field.getName();
			// The branch is chosen by the short type name, so a boxed Integer field has "Integer"
			// and ends the walk with false.
			typeName = type.getSimpleName();

			try {
				// 根据不同的类型分开对待
				if (typeName.equals("String"))
					bundle.putString(key, (String) field.get(obj));
				else if (typeName.equals("int"))
					bundle.putInt(key, field.getInt(obj));
				else if (typeName.equals("long"))
					bundle.putLong(key, field.getLong(obj));
				else if (typeName.equals("float"))
					bundle.putFloat(key, field.getFloat(obj));
				else if (typeName.equals("double"))
					bundle.putDouble(key, field.getDouble(obj));
				else
					return false;
			} catch (Exception e) {
				// Any read failure ends the whole walk, not just this field.
				return false;
			}
		} // for

		return true;
	}

	/**
	 * Returns false only for a null bundle; otherwise true, even when no key matched a field or an
	 * assignment failed.
	 */
	public static boolean fromBundle(Object obj, Bundle bundle) {
		// null bundle时，先如此处理，防止因null进行的各种异常捕获
		if (bundle == null)
			return false;
		// Bundle 中存储的键值对都以key值为主进行有效赋值内容
		Set<String> keys = bundle.keySet();

		// 获取obj类
		Class<?> objClass = obj.getClass();

		// 开始遍历所有的key值，执行反射赋值操作
		for (String key : keys) {
			// 根据key值取出bundle内的实际字段
			Field field;
			try {
				// getField finds only public fields, inherited ones included; a key with no such
				// field throws NoSuchFieldException, which reaches the general Exception handler
				// below.
				field = objClass.getField(key);
				// 可能会出现 访问权限问题，这里将对应field的访问权限进行修正
				field.setAccessible(true);
				BundleField annotation;
				annotation = field.getAnnotation(BundleField.class);

				if (annotation == null || !objClass.isPrimitive()) {
					// Field.set unwraps a boxed value into a primitive field, e.g. an Integer into
					// an int field; a value of another type throws IllegalArgumentException,
					// caught below.
					field.set(obj, bundle.get(key));
				} else {
					String type = field.getType().getSimpleName();
					if (type.equals("int")) {
						field.setInt(obj, bundle.getInt(key));
					} else if (type.equals("float")) {
						field.setFloat(obj, bundle.getFloat(key));
					} else if (type.equals("String")) {
						field.set(obj, bundle.getString(key));
					} else if (type.equals("long")) {
						field.setLong(obj, bundle.getLong(key));
					} else if (type.equals("double")) {
						field.setDouble(obj, bundle.getDouble(key));
					}
				}
			} catch (NoSuchFieldError e) {
				// 有可能在反射类的字段中找不到对应的key
				// 这里我们在捕获该错误后放过即可
			} catch (Exception e) {
				// 其他异常，我们也放过，但会通过trace函数将其打印出来
				e.printStackTrace();
			}
		} // for

		return true;
	}

	/**
	 * Returns false for a null intent; an intent without extras gives a null bundle, so fromBundle
	 * also returns false.
	 */
	public static boolean fromIntent(Object obj, Intent intent) {
		// null Intent时，先如此处理，防止因null进行的各种异常捕获
		if (intent == null)
			return false;

		Bundle bundle = intent.getExtras();
		return fromBundle(obj, bundle);
	}

}

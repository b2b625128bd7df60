/*
 * Binds @DeclareView fields of an object to views by reflection. inflatelayout inflates a layout
 * without a parent and passes it to mapLayout. mapLayout stores into each annotated field the view
 * found under the annotation's id and then sets that view's click listener.
 */
package com.fentaro.blescaleintegral.viewmapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import java.lang.reflect.Field;

public class ViewMapper {

	@SuppressLint("InflateParams")
	public static View inflatelayout(Context context, Object root, int layoutId) {

		View v = LayoutInflater.from(context).inflate(layoutId, null);
		mapLayout(root,v);
		
		return v;
	}

	public static View mapLayout(Object root, View v) {

		// getDeclaredFields covers only fields declared on root's own class, so annotated fields
		// inherited from a superclass are not bound.
		Field[] fields = root.getClass().getDeclaredFields();
		for (Field field : fields) {

			DeclareView d = field.getAnnotation(DeclareView.class);
			if (d != null) {
				View subview = v.findViewById(d.id());
				try {
					field.setAccessible(true);
					field.set(root, subview);
				} catch (Exception e) {
					
					e.printStackTrace();
				}

				String onclick = d.click().trim();
				if (onclick.length() > 0) {

					if (onclick.equals("this")) {
						
						subview.setOnClickListener((OnClickListener) root);
					} else {
						try {
							// getField finds only public fields, inherited ones included; a
							// missing field or one that is not an OnClickListener is printed and
							// skipped.
							OnClickListener lis = (OnClickListener) root.getClass().getField(onclick).get(root);
							subview.setOnClickListener(lis);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
					
				}
			}

		}
		
		return v;
	}
}

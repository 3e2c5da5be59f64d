/*
 * Generic envelope for server JSON that holds code, status, error message, total item count and a
 * payload of type T in contents. Subclasses fix T to their payload type. The static helpers build
 * a ParameterizedType at runtime so Gson can parse a body into CommonModel with a given element
 * type, which type erasure would otherwise lose.
 */
package com.ss.fashion.model;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

// Khai báo generic cho model
public class CommonModel<T> {
	private int code;
	private String status;
	private String errorMessage;
	private T contents;
	private VolleyError error;

	/**
	 * Same type as contents but filled from a separate product key; getContentsProduct returns it.
	 */
	private T product; 
	private Object message;
	private int totalItem;

	/**
	 * The Class overload of getType is chosen here, so Gson parses into CommonModel of classOfT.
	 */
	public static <K extends CommonModel> K createResult(String result,
			Class classOfT) {
		return new Gson().fromJson(result,
				getType(CommonModel.class, classOfT));
	}

	/**
	 * @param result json string
	 * @param classOfT element type of the contents list
	 * @param <K> Type
	 * @return CommonModel's instance
	 */
	@SuppressWarnings("unchecked")
	public static <K extends CommonModel> K createResultList(String result,
			Class classOfT) {
		// The inner call picks the Class overload to make List of classOfT, and the outer call
		// picks the Type overload. The result is CommonModel of List of classOfT.
		return new Gson().fromJson(result,
				getType(CommonModel.class, getType(List.class, classOfT)));
	}

	/**
	 * Reports no owner type, unlike the Class overload, which reports the raw type as its own
	 * owner.
	 */
	public static Type getType(Class type, Type keyType) {
		final Type[] typeArguments = new Type[] { keyType };
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}

			@Override
			public Type getRawType() {
				return type;
			}
		};
	}

	public static Type getType(Class type, Class keyType) {
		final Type[] typeArguments = new Type[] { keyType };
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			@Override
			public Type getOwnerType() {
				return type;
			}

			@Override
			public Type getRawType() {
				return type;
			}
		};
	}

	public int getCode() {
		return code;
	}

	public T getContents() {
		return contents;
	}
	
	public T getContentsProduct() {
		return product;
	}

	public VolleyError getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Object getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public int getTotalItem() {
		return totalItem;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setContents(T contents) {
		this.contents = contents;
	}

	public void setError(VolleyError error) {
		this.error = error;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotalItem(int totalItem) {
		this.totalItem = totalItem;
	}

	/**
	 * Pretty-prints the whole object, including a null contents or error, as JSON through Gson.
	 */
	public String toString() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
}

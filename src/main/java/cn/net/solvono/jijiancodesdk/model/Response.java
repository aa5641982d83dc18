/*
 * Generic result envelope with a status code, a message and an optional typed payload. The setters
 * return the same instance so they chain, as in setCode(-101).setMsg(...). Callers read the code
 * first and use data only when it is set.
 */
package cn.net.solvono.jijiancodesdk.model;

public class Response<T> {
    public String msg;
    public int code;
    public T data;

    public Response() {
    }

    public int getCode() {
        return this.code;
    }

    public T getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    public Response<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public Response<T> setData(T data) {
        this.data = data;
        return this;
    }

    public Response<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public String toString() {
        return "Res{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }
}

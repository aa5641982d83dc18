/*
 * Plain holder for an id and a scheme, whose declared field names are the JSON keys
 * ApiClient.parseResponse copies.
 */
package cn.net.solvono.jijiancodesdk.model;

public class CodeId {
    public String id;
    public String scheme;

    public CodeId() {
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "CodeId{" +
                "id='" + id + '\'' +
                ", scheme='" + scheme + '\'' +
                '}';
    }
}

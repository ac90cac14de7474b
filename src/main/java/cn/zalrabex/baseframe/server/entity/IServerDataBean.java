package cn.zalrabex.baseframe.server.entity;

/**
 * Marker of the beans that the "data" object of a server reply is parsed into.
 */
public interface IServerDataBean {
}

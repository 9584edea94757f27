/*
 * Singly linked queue of permission requests, chained through each RequestBean's nextNode.
 */
package com.velmeren.utils.permission;

/**
 * 权限连续申请的时候使用一个队列
 */
public class RequestQueue {
    RequestBean firstNode;
    public void add(RequestBean requestBean) {
        if (firstNode == null) {
            firstNode = requestBean;
        }else{
            // Walks from firstNode to the node with no successor and links the new request there,
            // keeping insertion order.
            RequestBean node=firstNode;
            while (true){
                if (node.nextNode != null) {
                    node=node.nextNode;
                }else{
                    node.nextNode=requestBean;
                    break;
                }
            }

        }
    }
}

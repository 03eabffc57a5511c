package com.norlania.mechanicsbao.net;

/**
 * 图片异步加载器 (IndexMaiCheAdapter only keeps an instance; loading goes through ImageLoader)
 */
public class AsyncImageLoader {
}

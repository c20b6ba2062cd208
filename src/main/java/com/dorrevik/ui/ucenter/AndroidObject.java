package com.dorrevik.ui.ucenter;

/**
 * 交给网页的JavaScript对象（androidtojs）
 */
final class AndroidObject {
}

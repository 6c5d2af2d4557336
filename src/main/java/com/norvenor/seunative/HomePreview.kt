package com.norvenor.seunative

import org.json.JSONObject

/** لقطة معاينة الرئيسية: المنشورات ومؤلفوها وإعجاباتها وتعليقاتها والمحفوظات والحكايات. */
class HomePreview(
  val posts: List<JSONObject>,
  val authors: Map<String, JSONObject>,
  val likes: Map<String, Int>,
  val mine: Set<String>,
  val saved: Set<String>,
  val comments: Map<String, Int>,
  val stories: List<JSONObject>,
)

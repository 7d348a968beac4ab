package com.norvono.util;

/*****************************************************
 간단한 Function Call시 사용하는 Return Value 구조체
******************************************************/

public class FuncParamString
{
    public int     m_nRetVal = 0;          // Function Return Value이며, 특별히 에러사항이 없을 때는 다음 Field를 참조한다. 그외는 이에  해당한 사항들을 참조한다.
    public String  m_strRetVal = null;     // Function의 처리 결과를 전달하거나 해당 Function에 관련된 Return Value를 전달해준다.
																	  
    public FuncParamString()
    {
        m_nRetVal = 0;
        m_strRetVal = null;
    }

    public void setnRetVal(int nParam) { m_nRetVal = nParam; }
    public int getnRetVal() { return m_nRetVal; }

    public void setstrRetVal(String strParam) { m_strRetVal = strParam; }
    public String getstrRetVal() { return m_strRetVal; }
}
